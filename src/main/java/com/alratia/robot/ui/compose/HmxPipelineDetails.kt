/*
 * The caller passes the project and section objects and their display names separately, so the
 * strip shows the given names even while the form area below is still empty. The form area
 * switches on the section's usedStandard, and the private DetailsTitle draws both names in the
 * same style.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel

/**
 * Details panel of the pipeline page: a top strip with the back button and the project and
 * section names, and below it the form of the section being edited ("Simple Project" sections get
 * the simple form, every other standard the full section page). Nothing is shown below the strip
 * until the details model has loaded the current section.
 */
@Composable
fun HmxPipelineDetails(
    modifier: Modifier,
    detailsModel: LocalSectionViewModel,
    currentProject: Project?,
    currentSection: Section?,
    projectName: String,
    sectionName: String,
    onBackClick: () -> Unit,
) {
    Column(modifier = modifier.background(Color(0xFF333333))) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(Color(0xE6525252))
                .padding(horizontal = 23.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clickable area is the full 40 dp, and because padding comes after clickable, the
            // image is drawn in the inner 30 dp.
            Image(
                painter = painterResource(id = R.drawable.img_exit_icon),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clickable(onClick = onBackClick)
                    .padding(5.dp)
            )
            // Both titles use weight 1, so they split the width that is left after the 23 dp side
            // padding, the 40 dp icon and the 1 dp divider equally.
            DetailsTitle(projectName, Modifier.weight(1f))
            // Vertical divider: it fills the 60 dp strip minus 3 dp at the top and at the bottom,
            // so it is 54 dp tall.
            Box(
                Modifier
                    .fillMaxHeight()
                    .padding(vertical = 3.dp)
                    .width(1.dp)
                    .background(Color(0xFF545454))
            )
            DetailsTitle(sectionName, Modifier.weight(1f))
        }
        // weight(1f) gives this box all of the height left under the 60 dp strip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Uses an identity check (===) rather than equality, so the form is drawn only when
            // the model's editingSection is the very object passed in; an equal but separately
            // loaded section shows nothing.
            if (currentSection != null && detailsModel.editingSection === currentSection) {
                // A plain string comparison, so any other standard, including a null one, falls
                // through to LocalSectionPage.
                if (currentSection.usedStandard == "Simple Project") {
                    // The simple form gets the items of every section form in one flat list, in
                    // form order, and a null language when there is no project.
                    SimpleSectionContent(
                        section = currentSection,
                        projectLanguage = currentProject?.language,
                        formItems = detailsModel.secForms.flatMap { it.itemList },
                    )
                } else {
                    LocalSectionPage(detailsModel)
                }
            }
        }
    }
}

/**
 * One centered line, cut off with an ellipsis when the name is too long for its half of the strip.
 */
@Composable
private fun DetailsTitle(text: String, modifier: Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(horizontal = 10.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

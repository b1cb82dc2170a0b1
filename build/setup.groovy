// Build setup, run by gmavenplus at `initialize` (dependencies are resolved by then):
// 1. copies src/main/java minus the files listed in build/excluded.txt (all of it with -Dwhole) and the
//    stand-ins of stubs/*/ into target/, and makes those the compile source roots;
// 2. puts each AAR's classes.jar (and libs/*.jar) on the class paths and copies its res/ for aapt;
// 3. links the resources with Debian's aapt into target/res/res.apk and R.java files;
// 4. tells Robolectric where the resource APK and the manifest are.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

import java.nio.file.FileSystems
import java.nio.file.Files
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def log = { String s -> println "[setup] $s" }

// ---- 1. sources -------------------------------------------------------------------------------
def prop = { String k -> session.userProperties[k] ?: session.systemProperties[k] }
// the given R classes are never compiled: aapt makes them from src/main/res (ids pinned in public.xml)
def givenR = ['com/alratia/R.java', 'com/alratia/R.*.java', '**/R.java']
        .collect { FileSystems.default.getPathMatcher('glob:' + it) }
// -Dwhole: every first-commit file; -Dwhole=kept: all but the files left out for good (the list's second part)
def whole = prop('whole')
def listed = new File(base, 'build/excluded.txt').readLines().collect { it.trim() }
if (whole == 'kept') listed = listed.drop(listed.findIndexOf { it.startsWith('# Left out for good') })
def excludes = (whole != null && whole != 'kept') ? [] : listed.findAll { it && !it.startsWith('#') }
        .collect { FileSystems.default.getPathMatcher('glob:' + it) }
// -Donly=glob,glob compiles just those first-commit files (a part on its own, while it comes in)
def only = prop('only') ? prop('only').split(',').collect { FileSystems.default.getPathMatcher('glob:' + it.trim()) } : null
if (only) excludes = []

def syncTree = { File from, File to, Closure<Boolean> keep ->
    def wanted = [] as Set
    if (from.exists()) {
        from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def rel = from.toPath().relativize(f.toPath())
            if (!keep(rel)) return
            wanted << rel.toString()
            def out = new File(to, rel.toString())
            if (!out.exists() || out.lastModified() != f.lastModified() || out.length() != f.length()) {
                out.parentFile.mkdirs()
                Files.copy(f.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
                out.setLastModified(f.lastModified())
            }
        }
    }
    if (to.exists()) {
        to.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (!(to.toPath().relativize(f.toPath()).toString() in wanted)) f.delete()
        }
    }
}
def isSource = { p -> p.toString().endsWith('.kt') || p.toString().endsWith('.java') }
def mainCopy = new File(target, 'src-main')
syncTree(new File(base, 'src/main/java'), mainCopy) { p ->
    isSource(p) && !givenR.any { m -> m.matches(p) } && !excludes.any { m -> m.matches(p) } && (only == null || only.any { m -> m.matches(p) })
}
// tests follow their part: a test under an excluded (or not -Donly) path is left out with it
def testCopy = new File(target, 'src-test')
syncTree(new File(base, 'src/test/java'), testCopy) { p ->
    isSource(p) && !excludes.any { m -> m.matches(p) } && (only == null || only.any { m -> m.matches(p) })
}
project.testCompileSourceRoots.clear()
project.addTestCompileSourceRoot(testCopy.path)
def stubsCopy = new File(target, 'src-stubs')
stubsCopy.mkdirs()
syncTree(new File(base, 'stubs'), stubsCopy) { p -> isSource(p) }
def rDir = new File(target, 'generated-sources/r')
project.compileSourceRoots.clear()
[mainCopy, stubsCopy, rDir].each { project.addCompileSourceRoot(it.path) }
log "sources: ${only ? 'only ' + prop('only') : whole != null ? 'whole tree ' + whole : excludes.size() + ' exclusion patterns'}"

// ---- 2. AARs ----------------------------------------------------------------------------------
def aarRoot = new File(target, 'aars')
def libraries = []
def extra = [] as Set
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
project.artifacts.toList().each { a ->
    if (!a.file?.name?.endsWith('.aar')) return
    def dir = new File(aarRoot, "${a.groupId}__${a.artifactId}__${a.version}")
    def stamp = new File(dir, '.stamp')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def n = e.name
                if (n == 'classes.jar' || n.startsWith('res/') || n.startsWith('libs/') || n.startsWith('assets/')
                        || n == 'AndroidManifest.xml' || n == 'R.txt') {
                    def out = new File(dir, n)
                    out.parentFile.mkdirs()
                    zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
                }
            }
        }
        def classes = new File(dir, 'classes.jar')
        if (!classes.exists()) {
            new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).withCloseable {
                it.putNextEntry(new java.util.zip.ZipEntry('META-INF/'))
                it.closeEntry()
            }
        }
        stamp.text = a.file.path
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jar ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '-' + jar.name - '.jar', a.version, a.scope, 'jar', null, jarHandler)
        x.file = jar
        extra << x
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    if (a.scope != 'test' && pkg) libraries << [pkg: pkg, res: new File(dir, 'res')]
}
project.artifacts.addAll(extra)

// aapt v1 (API 29) reads an older resource syntax: rewrite copies of the AAR res folders
def fixedRoot = new File(target, 'aar-res')
def resDirs = []
libraries.each { lib ->
    if (!lib.res.exists()) return
    def out = new File(fixedRoot, lib.res.parentFile.name)
    def stamp = new File(fixedRoot, out.name + '.stamp')
    if (!stamp.exists() || stamp.lastModified() < new File(lib.res.parentFile, '.stamp').lastModified()) {
        out.deleteDir()
        def macros = [:]
        def ids = [] as Set
        lib.res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8')
            (t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
            (t =~ /@\+id\/([A-Za-z0-9_]+)/).each { m -> ids << m[1] }
        }
        def resolve = { String t -> t.replaceAll(/@macro\/([A-Za-z0-9_]+)/) { all, n -> macros[n] ?: all } }
        lib.res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def rel = lib.res.toPath().relativize(f.toPath()).toString()
            if (f.parentFile.name =~ /-v(3\d|[4-9]\d)\b/) return // configurations newer than API 29
            def o = new File(out, rel)
            o.parentFile.mkdirs()
            if (rel.startsWith('values') && f.name.endsWith('.xml')) {
                def t = resolve(f.getText('UTF-8'))
                t = t.replaceAll(/(?s)<macro [^>]*>.*?<\/macro>/, '')
                t = t.replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                t = t.replaceAll(/<attr [^>]*name="android:[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
                t = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar"/>')
                t = t.replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
                t = t.replaceAll(/android:lStar="[^"]*"/, '')
                o.setText(t, 'UTF-8')
            } else if (f.name.endsWith('.xml')) {
                o.setText(resolve(f.getText('UTF-8')).replaceAll(/\s+android:lStar="[^"]*"/, ''), 'UTF-8')
            } else {
                Files.copy(f.toPath(), o.toPath())
            }
        }
        if (ids) {
            def v = new File(out, 'values/zz_layout_ids.xml')
            v.parentFile.mkdirs()
            v.text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ids.collect { "<item type=\"id\" name=\"$it\"/>" }.join('\n') + '\n</resources>\n'
        }
        stamp.text = 'ok'
    }
    resDirs << out
}
// the local attr that stands for android:lStar (API 31), declared once for ColorStateListItem
def lstar = new File(target, 'aar-res/zz_local/values/attrs.xml')
lstar.parentFile.mkdirs()
lstar.text = '<?xml version="1.0" encoding="utf-8"?>\n<resources><attr name="android_lStar" format="float"/></resources>\n'
if (resDirs) resDirs << lstar.parentFile.parentFile

// ---- 3. aapt ----------------------------------------------------------------------------------
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def ownPackages = ['com.alratia', 'com.torbenex.rtsp', 'com.alratia.cameralibrary', 'com.alratia.easyplayer',
                   'com.alratia.pipemeasurelibrary', 'com.torvatec.socketlibrary', 'com.garnelio.robot.reportlibrary']
def packages = (ownPackages + libraries.collect { it.pkg }).unique()
def resApk = new File(target, 'res/res.apk')
def inputs = [manifest, new File(base, 'src/main/res'), new File(base, 'src/main/assets')] + resDirs
def newest = inputs.findAll { it.exists() }.collect { f ->
    f.directory ? (f.listFiles() ? Files.walk(f.toPath()).mapToLong { Files.getLastModifiedTime(it).toMillis() }.max().orElse(0) : 0) : f.lastModified()
}.max()
if (!resApk.exists() || resApk.lastModified() < newest || !rDir.exists()) {
    rDir.deleteDir()
    rDir.mkdirs()
    resApk.parentFile.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
               '-S', new File(base, 'src/main/res').path]
    resDirs.each { cmd += ['-S', it.path] }
    if (new File(base, 'src/main/assets').exists()) cmd += ['-A', new File(base, 'src/main/assets').path]
    cmd += ['--extra-packages', packages.join(':'), '-J', rDir.path, '-F', resApk.path]
    def p = cmd.execute()
    def out = new StringBuffer()
    p.consumeProcessOutput(out, out)
    if (p.waitFor() != 0) {
        resApk.delete()
        throw new RuntimeException("aapt failed:\n" + out)
    }
    log "aapt linked ${resDirs.size()} library res folders"
}

// ---- 4. Robolectric ---------------------------------------------------------------------------
def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_resource_apk=${resApk.path}\nandroid_merged_manifest=${manifest.path}\nandroid_custom_package=com.alratia\n"

// ---- 5. native stand-ins -------------------------------------------------------------------------
// stubs/<part>/<name>.c -> <build dir>/native/lib<name>.so (JNI; the player's one hands on to FFmpeg)
def nativeDir = new File(target, 'native')
nativeDir.mkdirs()
def javaHome = System.getProperty('java.home')
new File(base, 'stubs').eachFileRecurse(groovy.io.FileType.FILES) { c ->
    if (!c.name.endsWith('.c')) return
    def so = new File(nativeDir, 'lib' + (c.name - '.c') + '.so')
    if (so.exists() && so.lastModified() >= c.lastModified()) return
    def cmd = "gcc -shared -fPIC -O2 -I'$javaHome/include' -I'$javaHome/include/linux' '${c.path}' " +
            "\$(pkg-config --cflags --libs libavformat libavcodec libavutil) -lpthread -lm -o '${so.path}'"
    def p = ['bash', '-c', cmd].execute()
    def out = new StringBuffer()
    p.consumeProcessOutput(out, out)
    if (p.waitFor() != 0) throw new RuntimeException("gcc failed for ${c.name}:\n" + out)
    log "built ${so.name}"
}

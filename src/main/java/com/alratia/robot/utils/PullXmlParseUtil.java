/*
 * Reads and writes XML with Android's pull parser and serializer. parseStringXmlByTag scans a
 * string for the n-th start tag with a given name and returns its text. The two write methods read
 * a target path from a named field of the bean by reflection and pass the bean to writeBean, which
 * writes it as a root element named after its class. The root holds one child element per field
 * that has a value or a collection, taken from the class and its superclasses. parseQueXianXml
 * loads a class by name, and parseBeans builds one bean from each element with that class's simple
 * name. readBean fills fields by element name and recurses into List fields using the declared
 * item type, so it reads the layout that writeElement produces.
 */
package com.alratia.robot.utils;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * XML with the pull parser: one tag's text, and beans written and read field by field (an element per
 * field named as the field, lists as repeated child elements named after the item class).
 */
public class PullXmlParseUtil {

    /** Text of the [index]-th (from 1) element named [tag], or null. */
    public static String parseStringXmlByTag(String xml, String tag, int index) {
        if (xml == null) return null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int count = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Because of the && short-circuit, count grows only on tags with the wanted name,
                // so index counts from 1: index 2 returns the second such element. An index of 0
                // or less never matches, and the loop runs to the end of the document and returns
                // null.
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName()) && ++count == index) {
                    // nextText returns the text of an element that holds only text; an element
                    // with child tags throws, and the catch turns that into null.
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            // Malformed XML, a null tag and a missing element all give null, so callers cannot
            // tell them apart.
            return null;
        }
        return null;
    }

    /** Writes the deposition samples to the file named by the bean's filePath. */
    public static void writeDepositonData(Object depositionInfo) {
        try {
            // The path comes from a field named filePath, searched up the superclass chain, and is
            // cast to String. A missing field or a wrong type throws, is only logged, and nothing
            // is written.
            writeBean(depositionInfo, (String) field(depositionInfo.getClass(), "filePath").get(depositionInfo));
        } catch (Exception e) {
            Log.e("PullXmlParseUtil", "writeDepositonData: " + e);
        }
    }

    /** Writes the picture's defect data next to the picture (its filename) as .xml, or as .tmp when [isTemp]. */
    public static void writePicQueXianXml(Object pipeDefectImage, boolean isTemp) {
        try {
            String picPath = (String) field(pipeDefectImage.getClass(), "filename").get(pipeDefectImage);
            // The output path is the picture path passed through FileUtil.replacePostFix with
            // ".tmp" or ".xml".
            writeBean(pipeDefectImage, FileUtil.replacePostFix(picPath, isTemp ? ".tmp" : ".xml"));
        } catch (Exception e) {
            Log.e("PullXmlParseUtil", "writePicQueXianXml: " + e);
        }
    }

    /** Reads the defect types (QueXianInfo elements with their style and grade lists). */
    public static <T> List<T> parseQueXianXml(InputStream in) throws IOException {
        try {
            // Parse errors of type IOException pass through unchanged at 72; a failed class lookup
            // or reflection error is wrapped into an IOException at 74.
            return parseBeans(in, Class.forName("com.alratia.robot.model.QueXianInfo"));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Each start tag named like type's simple name, at any depth, begins one item. readBean
     * consumes everything up to that element's end tag, so its children are never matched here as
     * separate items.
     */
    private static <T> List<T> parseBeans(InputStream in, Class<?> type) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        List<T> list = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && type.getSimpleName().equals(parser.getName())) {
                @SuppressWarnings("unchecked") T item = (T) readBean(parser, type);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Looks in type first, then in each superclass, so a subclass field hides a superclass field
     * with the same name; setAccessible lets private fields be read and set.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name; readBean catches this to skip
        // unknown elements.
        throw new NoSuchFieldException(name);
    }

    private static void writeBean(Object bean, String path) throws IOException, IllegalAccessException {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws FileNotFoundException.
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            // The root element gets the class's simple name, which is the name parseBeans matches
            // on when reading.
            writeElement(serializer, bean.getClass().getSimpleName(), bean);
            serializer.endDocument();
        }
    }

    private static boolean isValue(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum;
    }

    /**
     * Values become text, a collection gets one child per non-null item named after the item's
     * class, and any other object gets one child per field. A null value gives an empty element.
     */
    private static void writeElement(XmlSerializer s, String name, Object value) throws IOException, IllegalAccessException {
        s.startTag(null, name);
        if (isValue(value)) {
            s.text(String.valueOf(value));
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item != null) writeElement(s, item.getClass().getSimpleName(), item);
            }
        } else if (value != null) {
            // Walks the classes from the concrete one up to, but not including, Object, so a
            // class's own fields come before inherited ones.
            for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static fields and compiler-generated synthetic fields, such as an inner
                    // class's outer reference, are not part of the data.
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Object fieldValue = f.get(value);
                    // Null fields are omitted, and so are fields holding another bean directly;
                    // beans are written only as items inside a collection.
                    if (fieldValue != null && (isValue(fieldValue) || fieldValue instanceof Collection)) {
                        writeElement(s, f.getName(), fieldValue);
                    }
                }
            }
        }
        s.endTag(null, name);
    }

    private static Object readBean(XmlPullParser parser, Class<?> type) throws Exception {
        // The type needs a no-argument constructor that reflection can call.
        Object bean = type.getDeclaredConstructor().newInstance();
        int depth = parser.getDepth();
        // depth is the depth of this bean's start tag, so the loop ends at its matching end tag.
        // Example: for <QueXianInfo> at depth 1, its field elements are at depth 2, and
        // </QueXianInfo> at depth 1 stops the loop.
        while (parser.next() != XmlPullParser.END_DOCUMENT && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            Field f;
            try {
                f = field(type, parser.getName());
            } catch (NoSuchFieldException e) {
                // An element with no matching field is dropped together with its whole subtree.
                skip(parser);
                continue;
            }
            if (List.class.isAssignableFrom(f.getType())) {
                // The item class is the first generic argument of the declared field type, so the
                // field must be declared as List of a concrete class.
                Type itemType = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                List<Object> items = new ArrayList<>();
                int listDepth = parser.getDepth();
                while (parser.next() != XmlPullParser.END_DOCUMENT && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == listDepth)) {
                    // Every child start tag inside the list element becomes one item of the item
                    // class, whatever its name; readBean returns at that child's end tag.
                    if (parser.getEventType() == XmlPullParser.START_TAG) items.add(readBean(parser, (Class<?>) itemType));
                }
                f.set(bean, items);
            } else {
                // nextText leaves the parser on the field's own end tag, one level deeper than
                // depth, so the outer loop keeps going.
                f.set(bean, convert(parser.nextText(), f.getType()));
            }
        }
        return bean;
    }

    /**
     * Only int, long, float, double and boolean, boxed or primitive, are parsed, after trimming;
     * any other field type gets the raw String. Empty numeric text throws NumberFormatException,
     * and Boolean.parseBoolean gives false for anything but "true" in any case.
     */
    private static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text.trim());
        if (type == long.class || type == Long.class) return Long.parseLong(text.trim());
        if (type == float.class || type == Float.class) return Float.parseFloat(text.trim());
        if (type == double.class || type == Double.class) return Double.parseDouble(text.trim());
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text.trim());
        return text;
    }

    private static void skip(XmlPullParser parser) throws Exception {
        // Called just after a START_TAG, so depth starts at 1. For <a><b/></a>: start b gives 2,
        // end b gives 1, and end a gives 0, which returns.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }
}

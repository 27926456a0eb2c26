/*
 * Reflection binder: execute gets a Node tree from the subclass and keeps its root in mDocument
 * for absolute paths. bindObject then walks the declared fields of the target and its superclasses
 * and binds each one by its annotation. Nested objects are made with their no-argument constructor
 * and bound recursively, with the matched node as the new context; scalars go through convert. A
 * failing field is logged and the others still bind.
 */
package com.nhn.android.apptoolkit.databinder;

import com.nhn.android.log.Logger;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Binds a parsed source tree into a DataDoc. Subclasses turn their format into Nodes; this class
 * fills the fields: @DataElement(name) takes the text at a path, @DataSetElement(path, cls) makes
 * one element per matching node. A path starting with '/' starts at the document, any other at
 * the current node. Classes marked @DataAttribute(isAnnotated = false), and set elements with
 * annotatedType 1, are filled field by field from the child nodes of the same name.
 */
public abstract class DefaultProcessor {

    /**
     * One element of the source: its name, its text and its children in order.
     */
    public static class Node {
        public String mName;
        public String mText;
        public List<Node> mChildren = new ArrayList<Node>();

        public Node(String name) {
            mName = name;
        }

        /**
         * The first child with the name wins; later siblings with the same name are reached only
         * through findAll.
         */
        public Node child(String name) {
            for (Node node : mChildren) {
                if (node.mName.equals(name)) {
                    return node;
                }
            }
            return null;
        }
    }

    protected DataProfile mProfile;

    protected DataDoc mResultDoc;

    protected Node mDocument;

    protected boolean mClosed;

    public DefaultProcessor(DataProfile profile) {
        mProfile = profile;
    }

    public void setResultDoc(DataDoc doc) {
        mResultDoc = doc;
    }

    public DataDoc getResultDoc() {
        return mResultDoc;
    }

    public void close() {
        mClosed = true;
        mDocument = null;
    }

    /**
     * Parses the stream and fills the result document. Returns false when nothing could be read.
     */
    public boolean execute(InputStream stream) {
        if (stream == null || mResultDoc == null) {
            return false;
        }
        try {
            mDocument = parse(stream);
        } catch (Exception e) {
            Logger.write(e);
            return false;
        }
        if (mDocument == null) {
            return false;
        }
        // Returns true even when no field matched. The document starts in annotation mode, so
        // unannotated fields bind only when its class opts in through DataAttribute.
        bindObject(mResultDoc, mDocument, false);
        return true;
    }

    /**
     * Returns a nameless node whose children are the top-level elements of the source.
     */
    protected abstract Node parse(InputStream stream) throws Exception;

    protected void bindObject(Object target, Node context, boolean allFields) {
        DataAttribute attribute = target.getClass().getAnnotation(DataAttribute.class);
        // A class-level opt-in can only switch all-fields mode on; a caller's true is never
        // switched off here.
        if (attribute != null && !attribute.isAnnotated()) {
            allFields = true;
        }
        // Stops at Object and at DataDoc, so the base document's own fields are never bound;
        // subclass fields come first, then those of each superclass.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class && cls != DataDoc.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's outer reference, are skipped along
                // with static and final ones.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    bindField(target, field, context, allFields);
                } catch (Exception e) {
                    Logger.write(e);
                }
            }
        }
    }

    void bindField(Object target, Field field, Node context, boolean allFields) throws Exception {
        field.setAccessible(true);
        DataElement element = field.getAnnotation(DataElement.class);
        DataSetElement set = field.getAnnotation(DataSetElement.class);
        if (set != null) {
            // An empty path falls back to the name; e.g. "/result/items/item" collects every item
            // under every items element under result.
            String path = set.path().length() > 0 ? set.path() : set.name();
            List<Node> nodes = new ArrayList<Node>();
            findAll(path.startsWith("/") ? mDocument : context, split(path), 0, nodes);
            Collection<Object> values = newCollection(field.getType());
            for (Node node : nodes) {
                Object value = makeValue(set.cls(), node, set.annotatedType() == 1);
                // Scalars whose text fails to convert are dropped, so the collection can be
                // shorter than the node count.
                if (value != null) {
                    values.add(value);
                }
            }
            // Set even when no node matched, so the field ends up holding an empty collection
            // rather than its earlier value.
            field.set(target, values);
        } else if (element != null) {
            // Without a name, the field's own name is the relative path; a missing node leaves the
            // field untouched.
            String path = element.name().length() > 0 ? element.name() : field.getName();
            Node node = find(path.startsWith("/") ? mDocument : context, split(path));
            if (node != null) {
                setValue(target, field, node);
            }
        } else if (allFields) {
            // All-fields mode looks only one level down, for a direct child named exactly like the
            // field.
            Node node = (context != null) ? context.child(field.getName()) : null;
            if (node != null) {
                setValue(target, field, node);
            }
        }
    }

    void setValue(Object target, Field field, Node node) throws Exception {
        Class<?> type = field.getType();
        // Takes the text of each child whatever its name; e.g. <tags><t>a</t><t>b</t></tags> gives
        // [a, b].
        if (Collection.class.isAssignableFrom(type)) {
            Collection<Object> values = newCollection(type);
            for (Node child : node.mChildren) {
                values.add(child.mText);
            }
            field.set(target, values);
            return;
        }
        // Objects reached here are always bound in all-fields mode, unlike set elements, which
        // follow annotatedType.
        Object value = makeValue(type, node, true);
        // A null from a failed conversion is not written into a primitive field, where Field.set
        // would throw; the field keeps its value.
        if (value != null || !type.isPrimitive()) {
            field.set(target, value);
        }
    }

    Object makeValue(Class<?> cls, Node node, boolean allFields) throws Exception {
        if (cls == String.class || cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Boolean.class || cls.isEnum()) {
            return convert(cls, node.mText);
        }
        // Without a no-argument constructor this throws; for a set element the whole field is then
        // skipped.
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object value = constructor.newInstance();
        bindObject(value, node, allFields);
        return value;
    }

    /**
     * Converts element text to a field type. Text that does not fit leaves the field unset.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Class<?> type, String text) {
        if (text == null) {
            return null;
        }
        // Trimmed first, so " 42 " gives 42. Empty or bad numbers and unknown enum names throw
        // subclasses of IllegalArgumentException and give null.
        text = text.trim();
        try {
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text);
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(text);
            } else if (type == boolean.class || type == Boolean.class) {
                // Never fails: only "true" or "Y" in any case, or "1", give true; e.g. "yes" gives
                // false.
                return "true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text) || "1".equals(text);
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(text);
            } else if (type == float.class || type == Float.class) {
                return Float.valueOf(text);
            } else if (type == short.class || type == Short.class) {
                return Short.valueOf(text);
            } else if (type.isEnum()) {
                return Enum.valueOf((Class<Enum>) type, text);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Types with no branch, such as char or BigDecimal, give null.
        return null;
    }

    @SuppressWarnings("unchecked")
    static Collection<Object> newCollection(Class<?> type) throws Exception {
        // A concrete field type is built with its own no-argument constructor; for an interface
        // type, any Set gets a HashSet and other types get an ArrayList.
        if (!type.isInterface() && Collection.class.isAssignableFrom(type)) {
            return (Collection<Object>) type.getDeclaredConstructor().newInstance();
        }
        if (Set.class.isAssignableFrom(type)) {
            return new HashSet<Object>();
        }
        if (type == Vector.class) {
            return new Vector<Object>();
        }
        return new ArrayList<Object>();
    }

    static String[] split(String path) {
        List<String> steps = new ArrayList<String>();
        // e.g. "/a//b/" becomes [a, b]; callers check the leading slash before splitting.
        for (String step : path.split("/")) {
            if (step.length() > 0) {
                steps.add(step);
            }
        }
        return steps.toArray(new String[steps.size()]);
    }

    static Node find(Node node, String[] steps) {
        for (String step : steps) {
            // A missing step anywhere makes the whole path null, while zero steps return the start
            // node.
            if (node == null) {
                return null;
            }
            node = node.child(step);
        }
        return node;
    }

    static void findAll(Node node, String[] steps, int index, List<Node> result) {
        if (node == null) {
            return;
        }
        // A node is collected only once all steps match, so results come in document order, depth
        // first.
        if (index == steps.length) {
            result.add(node);
            return;
        }
        for (Node child : node.mChildren) {
            if (child.mName.equals(steps[index])) {
                findAll(child, steps, index + 1, result);
            }
        }
    }
}

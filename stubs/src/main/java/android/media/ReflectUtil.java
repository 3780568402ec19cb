// Stand-in for MIUI's framework helper android.media.ReflectUtil (not in android-all): reads and
// writes a declared field of an object by name, through plain Java reflection.
package android.media;

import java.lang.reflect.Field;

public class ReflectUtil {
    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void setObjectField(Object obj, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        findField(obj.getClass(), name).set(obj, value);
    }

    public static Object getObjectField(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(obj.getClass(), name).get(obj);
    }
}

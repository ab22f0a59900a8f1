package com.elmelin.anastasiadate.utils.merge;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

public final class MergeTool {
    private MergeTool() {
    }

    /**
     * Copies into target each field of newObject whose value differs from oldObject's; all three
     * are of one class. Fields that are equal stay as they are in target.
     */
    public static void diff(Object oldObject, Object newObject, Object target) {
        // Walks up through the superclasses so inherited fields merge too, stopping before Object.
        for (Class<?> type = newObject.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields belong to no instance, and synthetic fields are generated by the
                // compiler, so both are skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    final Object value = field.get(newObject);
                    // A null oldObject copies every field. Values are compared with equals, so the
                    // same collection instance always counts as unchanged.
                    if (oldObject == null || !Objects.equals(field.get(oldObject), value)) {
                        field.set(target, value);
                    }
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked so callers need not declare it.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

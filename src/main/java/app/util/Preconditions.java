/*
 * Null checks that throw an exception after cutting from its stack trace every frame up to and
 * including the last frame of this class. The trace then starts at the code that called the check.
 */
package app.util;

import java.util.Arrays;

public class Preconditions {

    public static <T extends Throwable> T trimStackTrace(T t) {
        String cls = Preconditions.class.getName();
        StackTraceElement[] elements = t.getStackTrace();

        // Starting at -1 means that if no frame belongs to this class, copyOfRange starts at index
        // 0 and keeps the whole trace. The loop keeps overwriting pos, so the last matching frame
        // wins.
        int pos = -1;
        int length = elements.length;
        for (int i = 0; i < length; i++) {
            if (cls.equals(elements[i].getClassName())) {
                pos = i;
            }
        }

        StackTraceElement[] properElements = Arrays.copyOfRange(elements, pos + 1, length);

        t.setStackTrace(properElements);
        return t;
    }

    public static void checkNotNull(Object object, String name) {
        if (object == null) {
            IllegalStateException ex = trimStackTrace(new IllegalStateException(name + " must not be null"));
            throw ex;
        }
    }

    public static void checkParameterNotNull(String parameterName) {
        // Reads the frame at a fixed depth of the current thread's stack to name a class and
        // method in the message.
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        String className = element.getClassName();
        String methodName = element.getMethodName();
        IllegalArgumentException ex = trimStackTrace(new IllegalArgumentException(
                "Parameter specified as non-null is null: method "
                + className + '.' + methodName + ", parameter " + parameterName));
        throw ex;
    }

}

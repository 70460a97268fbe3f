/*
 * A Toast that, on API level 25 only, uses reflection to reach the toast's internal mTN object and
 * its handler. It installs a callback there that catches exceptions thrown while that handler
 * processes messages. findField walks up the class hierarchy; getFieldValue and setFieldValue read
 * and write the field found, and the setter first clears the final modifier. The hook is installed
 * in show, before the toast is handed to the system.
 */
package ui.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CompatToast extends Toast {

    public static Field findField(Object obj, String name) {
        Class<?> clazz = obj.getClass();
        // The closest class that declares the name wins; null is returned when no class below
        // Object declares it.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    public static Object getFieldValue(Object obj, String name) throws Exception {
        Field field = findField(obj, name);
        if (field != null) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field.get(obj);
        }
        return null;
    }

    public static void setFieldValue(Object obj, String name, Object value) throws Exception {
        Field field = findField(obj, name);
        // Clears FINAL in the Field object's accessFlags, an Android runtime field, so that set
        // can write a field declared final.
        Field accessFlagsField = Field.class.getDeclaredField("accessFlags");
        accessFlagsField.setAccessible(true);
        accessFlagsField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        field.set(obj, value);
    }

    public CompatToast(Context context) {
        super(context);
    }

    /**
     * True only on API level 25; other versions show the toast without the hook.
     */
    public boolean needsTokenHook() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    public final void hookHandler() {
        try {
            Object tn = getFieldValue(this, "mTN");
            if (tn != null) {
                Object handler = getFieldValue(tn, "mHandler");
                if (handler != null) {
                    Handler.Callback callback = new SafeHandlerCallback((Handler) handler);
                    setFieldValue(handler, "mCallback", callback);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void show() {
        if (needsTokenHook()) {
            hookHandler();
        }
        super.show();
    }

    /**
     * Handler.dispatchMessage calls the callback first and skips the handler's own handleMessage
     * when it returns true. So this runs that method once inside a try block and always returns
     * true.
     */
    public class SafeHandlerCallback implements Handler.Callback {
        public final Handler target;

        public SafeHandlerCallback(Handler t) {
            target = t;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                target.handleMessage(msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return true;
        }
    }
}

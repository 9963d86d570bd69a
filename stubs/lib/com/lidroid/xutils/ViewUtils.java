// Stand-in for xUtils 2 ViewUtils: applies @ContentView, @ViewInject and @OnClick declared by the handler's own class.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, null, activity);
    }

    public static void inject(Object handler, View root) {
        inject(handler, root, null);
    }

    private static void inject(final Object handler, View root, Activity activity) {
        Class<?> cls = handler.getClass();
        try {
            ContentView contentView = cls.getAnnotation(ContentView.class);
            if (contentView != null) {
                cls.getMethod("setContentView", int.class).invoke(handler, contentView.value());
            }
            if (root == null) {
                root = activity.getWindow().getDecorView();
            }
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    field.set(handler, root.findViewById(viewInject.value()));
                }
            }
            // Only OnClick is wired here; xUtils also binds OnLongClick, OnItemClick and its other
            // event annotations.
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    root.findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            call(method, handler, v);
                        }
                    });
                }
            }
        } catch (IllegalAccessException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static void call(Method method, Object handler, View v) {
        try {
            method.invoke(handler, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}

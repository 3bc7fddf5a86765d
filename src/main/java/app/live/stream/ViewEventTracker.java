package app.live.stream;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public final class ViewEventTracker {
    public int tagKey = 0;
    public String pageName = "";

    /**
     * Replaces the private click listener with a ClickWrapper. Reflection failures are printed,
     * and the view keeps its listener.
     */
    private void hookClickListener(View view){
        if (view == null) {
            return;
        }
        String viewName = this.getViewName(view);
        if (TextUtils.isEmpty(viewName)) {
            return;
        }
        try {
            Class viewClass = Class.forName("android.view.View");
            Method mListenerInfo = viewClass.getDeclaredMethod("getListenerInfo");
            mListenerInfo.setAccessible(true);
            Object mListenerInfoObj = mListenerInfo.invoke(view);
            Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnClickListener = listenerInfoClass.getDeclaredField("mOnClickListener");
            mOnClickListener.setAccessible(true);
            View.OnClickListener originalListener = (View.OnClickListener) mOnClickListener.get(mListenerInfoObj);
            View.OnClickListener target = originalListener;

            // Unwraps every earlier ClickWrapper first, so repeated hooking installs one wrapper
            // around the real listener, not a chain.
            if (target instanceof ClickWrapper) {
                target = ((ClickWrapper) target).wrappedListener;

                while (target instanceof ClickWrapper) {
                    target = ((ClickWrapper) target).wrappedListener;
                }
            }

            PageClickCallback callback = new PageClickCallback(this, viewName);
            // Installed even when the view had no listener; a click is then only tracked.
            View.OnClickListener warpListener = new ClickWrapper(target, callback);
            mOnClickListener.set(mListenerInfoObj, warpListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hookLayoutListener(View view){
        if (view == null) {
            return;
        }
        String viewName = this.getViewName(view);
        if (TextUtils.isEmpty(viewName)) {
            return;
        }
        try {
            Class viewClass = Class.forName("android.view.View");
            Method mListenerInfo = viewClass.getDeclaredMethod("getListenerInfo");
            mListenerInfo.setAccessible(true);
            Object mListenerInfoObj = mListenerInfo.invoke(view);
            Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnLayoutChangeListenerList = listenerInfoClass.getDeclaredField("mOnLayoutChangeListeners");
            mOnLayoutChangeListenerList.setAccessible(true);
            ViewLayoutListener listener = new ViewLayoutTracker(this);

            Object listenerListObj = mOnLayoutChangeListenerList.get(mListenerInfoObj);

            // The list can be null before any layout listener is added. The public add method is
            // then used instead, which creates it.
            if (listenerListObj instanceof ArrayList) {
                ArrayList mListenerList = (ArrayList) listenerListObj;

                // 移除之前挂上的布局监听
                if (!mListenerList.isEmpty()) {
                    for (int i = mListenerList.size() - 1; i >= 0; i--) {
                        Object obj = mListenerList.get(i);
                        if (obj instanceof ViewLayoutListener) {
                            mListenerList.remove(obj);
                        }
                    }
                }

                mListenerList.add(listener);

            } else {
                view.addOnLayoutChangeListener(listener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hookFocusListener(View view){
        if (view == null) {
            return;
        }
        String viewName = this.getViewName(view);
        if (TextUtils.isEmpty(viewName)) {
            return;
        }
        try {
            Class viewClass = Class.forName("android.view.View");
            Method mListenerInfo = viewClass.getDeclaredMethod("getListenerInfo");
            mListenerInfo.setAccessible(true);
            Object listenerInfoObj = mListenerInfo.invoke(view);
            Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnFocusChangeListener = listenerInfoClass.getDeclaredField("mOnFocusChangeListener");
            mOnFocusChangeListener.setAccessible(true);
            View.OnFocusChangeListener focusChangeListener = (View.OnFocusChangeListener) mOnFocusChangeListener.get(listenerInfoObj);
            View.OnFocusChangeListener target = focusChangeListener;

            // Unwraps nested FocusWrappers so the new wrapper wraps the real listener. Older
            // wrappers then see they are replaced and release their references.
            while (target instanceof FocusWrapper) {
                target = ((FocusWrapper) target).wrappedListener;
                if (target instanceof FocusWrapper) {
                    while (target instanceof FocusWrapper) {
                        target = ((FocusWrapper) target).wrappedListener;
                    }
                }
            }

            View.OnFocusChangeListener warpListener = new FocusWrapper(target, new PageSelectCallback(this, viewName));
            mOnFocusChangeListener.set(listenerInfoObj, warpListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取 view 上标记的名称
    private String getViewName(View view) {
        if (view == null) {
            return "";
        }
        // Views without a tag under tagKey get "" and are skipped by every hook.
        Object tagObj = view.getTag(tagKey);
        if (tagObj == null) {
            return "";
        }
        return tagObj.toString();
    }

    final JSONObject buildEvent(String viewName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageName", pageName);
            jsonObject.put("viewName", viewName);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Only the children are visited, not the view passed in. Visible children report a show event
     * now. Hidden children get a layout listener so they can report once laid out. The walk goes
     * into hidden subtrees too.
     */
    public final void trackViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView == null) {
                    continue;
                }
                if (childView.isShown()) {
                    String viewName = getViewName(childView);
                    if (!TextUtils.isEmpty(viewName)) {
                        EventTracker.track("PageEventShow", buildEvent(viewName));
                    }
                } else {
                    hookLayoutListener(childView);
                }
                if (childView.isFocusable()) {
                    hookFocusListener(childView);
                }
                if (childView.isClickable()) {
                    hookClickListener(childView);
                }
                trackViewTree(childView);
            }
        }
    }
}

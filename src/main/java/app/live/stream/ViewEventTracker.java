/*
 * Walks a view tree and attaches page-event tracking to each descendant that carries a name tag
 * under tagKey. Visible named views emit PageEventShow at once, and hidden ones get a layout
 * listener that emits it on a later size change. Focusable or clickable views have their listeners
 * swapped, through reflection on View's ListenerInfo, for wrappers that call the original listener
 * and then report select or click events. Hooks strip existing wrappers first, so a repeated walk
 * replaces tracking rather than stacking it.
 */
package app.live.stream;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public final class ViewEventTracker {
    /**
     * Resource key under which views store their name tag; a view with no tag at this key is never
     * reported or hooked.
     */
    public int tagKey = 0;
    /**
     * Read each time an event is built, so changing it affects hooks that are already installed.
     */
    public String pageName = "";

    private void hookClickListener(View view){
        if (view == null) {
            return;
        }
        String viewName = this.getViewName(view);
        if (TextUtils.isEmpty(viewName)) {
            return;
        }
        try {
            // getListenerInfo and ListenerInfo are not public API, so they are reached by
            // reflection. Any failure is printed, and the view is left unhooked.
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnClickListener = listenerInfoClass.getDeclaredField("mOnClickListener");
            mOnClickListener.setAccessible(true);
            View.OnClickListener target = (View.OnClickListener) mOnClickListener.get(listenerInfo);

            // Strip earlier ClickWrapper layers so repeated calls wrap the original listener once
            // instead of nesting wrappers.
            while (target instanceof ClickWrapper) {
                target = ((ClickWrapper) target).wrappedListener;
            }

            PageClickCallback callback = new PageClickCallback(this, viewName);
            mOnClickListener.set(listenerInfo, new ClickWrapper(target, callback));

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
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnLayoutChangeListeners = listenerInfoClass.getDeclaredField("mOnLayoutChangeListeners");
            mOnLayoutChangeListeners.setAccessible(true);
            ViewLayoutListener listener = new ViewLayoutTracker(this);

            Object listeners = mOnLayoutChangeListeners.get(listenerInfo);

            if (listeners instanceof ArrayList) {
                ArrayList listenerList = (ArrayList) listeners;

                // 移除之前挂上的布局监听
                if (!listenerList.isEmpty()) {
                    // Iterating from the end keeps the indices of unvisited entries stable while
                    // earlier tracking listeners are removed.
                    for (int i = listenerList.size() - 1; i >= 0; i--) {
                        Object obj = listenerList.get(i);
                        if (obj instanceof ViewLayoutListener) {
                            listenerList.remove(obj);
                        }
                    }
                }

                listenerList.add(listener);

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
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnFocusChangeListener = listenerInfoClass.getDeclaredField("mOnFocusChangeListener");
            mOnFocusChangeListener.setAccessible(true);
            View.OnFocusChangeListener target = (View.OnFocusChangeListener) mOnFocusChangeListener.get(listenerInfo);

            // As with clicks, earlier FocusWrapper layers are stripped so only one wrapper sits
            // around the original listener.
            while (target instanceof FocusWrapper) {
                target = ((FocusWrapper) target).wrappedListener;
            }

            mOnFocusChangeListener.set(listenerInfo, new FocusWrapper(target, new PageSelectCallback(this, viewName)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取 view 上标记的名称
    private String getViewName(View view) {
        if (view == null) {
            return "";
        }
        // Any tag object counts, and its toString value is the name. A null view or a missing tag
        // gives an empty name, which callers treat as untracked.
        Object tagObj = view.getTag(tagKey);
        if (tagObj == null) {
            return "";
        }
        return tagObj.toString();
    }

    /**
     * Builds the event body from the current pageName and the given view name. A failed put is
     * swallowed, leaving a partial object.
     */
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
     * Only children are inspected here, so the view passed in is never itself reported or hooked;
     * recursion covers every deeper level.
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
                // A shown view reports at once. A hidden child gets a layout listener instead, so
                // it reports when its size later changes.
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
                // Recursion also enters hidden children, so their descendants, which are not shown
                // either, receive layout listeners too.
                trackViewTree(childView);
            }
        }
    }
}

/*
 * Shows a draggable floating button over a host activity through WindowManager, with a pop-out
 * menu for switching account, customer service and account binding. show() builds the view, window
 * params and delete popup once, then docks the button half past a screen edge after its first
 * visible layout; destroy() detaches the view and clears that state so show can rebuild it. The
 * first touch swaps in the drag listener, which moves the window by half the finger delta and
 * shows a delete strip at the top. On release it either removes the button over that strip, or
 * toggles the menu and snaps to the nearer edge 1800 ms later. mLayoutParams is shared by the
 * drag, dock and snap paths, and moveTo pushes it to the window.
 */
package floatwindow;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.ald.sdk.R;
import com.bradalia.sdk.Extend;
import com.bradalia.sdk.ExtendCallBack;
import com.bradalia.sdk.FuncType;
import com.bradalia.sdk.GameSdkImpl;
import com.bradalia.user.view.activity.SwitchAccountActivity;

import sdk.model.GlobalConfig;
import log.Logger;
import sdk.SdkMain;
import app.util.ResourceUtil;

public abstract class FloatWindow {

    private LinearLayout floatView;
    private LinearLayout switchAccountView;
    private LinearLayout customerServiceView;
    private LinearLayout bindAccountView;
    private LinearLayout menuView;
    private FrameLayout contentLayout;
    private ImageView floatButton;


    /**
     * Non-null marks the window as built: show uses it as its once-only guard, and destroy or a
     * failed addView resets it.
     */
    private WindowManager windowManager;

    /**
     * Holds the delete strip shown at the top of the screen while dragging; it is rebuilt lazily
     * if missing.
     */
    private PopupWindow popupWindow;

    private View.OnClickListener clickListener;

    /**
     * Runs on the main looper and carries the delayed menu close and snap posted on release;
     * destroy drops those pending tasks.
     */
    private Handler handler;

    /**
     * Set when a release opens the menu and cleared 1800 ms later; while it is set, a release that
     * moved 20 px or less on both axes is ignored.
     */
    private boolean ignoreTouch;

    /**
     * Makes the initial docking in show run once, on the first layout in which the button is
     * visible.
     */
    private boolean dockAnimated;


    /**
     * getContext is used for drawable lookups, getActivity for the window service, the popup and
     * starting screens.
     */
    public abstract Context getContext();

    public abstract Activity getActivity();


    /**
     * Stores the new params in mLayoutParams as well as returning them; WRAP_CONTENT keeps the
     * window only as large as the button and menu.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        mLayoutParams = new WindowManager.LayoutParams();
        {
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.format = PixelFormat.RGBA_8888;
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
            // FLAG_NOT_FOCUSABLE leaves key input with the activity.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        return mLayoutParams;
    }

    /**
     * Inflates the button layout, looks up the menu entries by resource name in the context's
     * package, and starts with the menu collapsed.
     */
    private LinearLayout createFloatView(Context context) {
        {
            floatView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bradalia_float_button, null);
            floatView.setBackgroundColor(Color.TRANSPARENT);
            floatButton = floatView.findViewById(context.getResources().getIdentifier("ald_float_bt", "id", context.getPackageName()));
            menuView = floatView.findViewById(context.getResources().getIdentifier("ald_float_main", "id", context.getPackageName()));
            switchAccountView = floatView.findViewById(context.getResources().getIdentifier("ald_float_switch_accout", "id", context.getPackageName()));
            customerServiceView = floatView.findViewById(context.getResources().getIdentifier("ald_float_customer_serices", "id", context.getPackageName()));
            bindAccountView = floatView.findViewById(context.getResources().getIdentifier("ald_float_bind_account", "id", context.getPackageName()));

            menuView.setVisibility(View.GONE);
            floatButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Replaces this listener on the first touch, so the width adjustment runs once
                    // and the drag listener gets the later events.
                    floatButton.setOnTouchListener(createDragListener());
                    Logger.log("是否展开客服入口:" + GlobalConfig.getInstance().showCustomerService);
                    // Unless the customer service icon is on, its entry is hidden and the menu is
                    // narrowed to 130dp. For example, at density 3 that is 390px.
                    if (!GlobalConfig.getInstance().showCustomerService) {
                        customerServiceView.setVisibility(View.GONE);
                        if (null != menuView) {
                            int width = Math.round(130 * context.getResources().getDisplayMetrics().density);
                            ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
                            if (null != layoutParams) {
                                layoutParams.width = width;
                                menuView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                    return true;
                }
            });

            // When the string resource named ald_language is empty, the menu height is fixed at
            // 60dp, e.g. 180px at density 3.
            if (TextUtils.isEmpty(ResourceUtil.getResString(GameSdkImpl.getInstance().mApplicationContext, "ald_language"))) {
                if (null != menuView) {
                    int height = Math.round(60 * context.getResources().getDisplayMetrics().density);
                    ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
                    if (null != layoutParams) {
                        layoutParams.height = height;
                        menuView.setLayoutParams(layoutParams);
                    }
                }
            }

            bindClickListeners(context);
            return floatView;
        }
    }


    /**
     * Each call returns a fresh listener with its own touch-down state, and it consumes every
     * event it receives.
     */
    private View.OnTouchListener createDragListener() {
        return new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;
            int downLayoutX = 0;
            int downLayoutY = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Clears any docking translation so the button sits at the window position
                        // while it is dragged.
                        if (v.getTranslationX() != 0) {
                            v.setTranslationX(0);
                        }
                        // getX and getY are relative to the button. downX and downY are never
                        // updated during the move.
                        downX = event.getX();
                        downY = event.getY();
                        // The window position at touch down, compared on release to tell a tap
                        // from a drag.
                        downLayoutX = mLayoutParams.x;
                        downLayoutY = mLayoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (v.getTranslationX() != 0) {
                            v.setTranslationX(0);
                        }
                        // On the first move of a drag, shows the delete strip at the top of the
                        // decor view; the release dismisses it.
                        if (popupWindow == null) {
                            createPopupWindow();
                        }
                        if (!popupWindow.isShowing()) {
                            popupWindow.showAtLocation(getActivity().getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
                        }

                        // Yellow means the button's top is at or above the strip's bottom on
                        // screen, the same test that deletes on release.
                        if (getViewTop(v) <= getViewBottom(contentLayout)) {
                            setDeleteIconColor(Color.YELLOW);
                        } else {
                            setDeleteIconColor(Color.BLACK);
                        }

                        //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                        float nowX = event.getX();
                        float nowY = event.getY();
                        // Moves by half the finger offset within the button, e.g. downX 40 and
                        // nowX 60 add 10 px to x.
                        mLayoutParams.x = (int) (mLayoutParams.x + (nowX - downX) / 2f);
                        mLayoutParams.y = (int) (mLayoutParams.y + (nowY - downY) / 2f);
                        moveTo(mLayoutParams.x, mLayoutParams.y);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // Movement of 20 px or less on both axes counts as a tap, and while the
                        // menu is open such a tap is dropped.
                        if (Math.abs(mLayoutParams.x - downLayoutX) <= 20
                                && Math.abs(mLayoutParams.y - downLayoutY) <= 20) {
                            if (ignoreTouch) {
                                break;
                            }
                        }
                        if (getViewTop(v) <= getViewBottom(contentLayout)) {
                            // Releasing over the delete strip detaches the button. windowManager
                            // stays set, so show does not rebuild it until destroy.
                            windowManager.removeView(floatView);
                        } else {
                            // Any other release toggles the menu and blocks taps until the delayed
                            // task closes the menu and snaps the button.
                            menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            menuView.invalidate();
                            ignoreTouch = true;
                            if (handler != null) {
                                // A copy, since the event is recycled once it has been handled.
                                MotionEvent release = MotionEvent.obtain(event);
                                // Posted only while handler exists; destroy removes any pending
                                // run.
                                handler.postDelayed(() -> {
                                    ignoreTouch = false;
                                    menuView.setVisibility(View.GONE);
                                    menuView.invalidate();
                                    snapToEdge(release, v);
                                    release.recycle();
                                }, 1800L);
                            }
                        }
                        break;
                }
                return true;
            }
        };
    }


    /**
     * Both helpers use on-screen coordinates, so the button in the overlay window and the strip in
     * the popup can be compared.
     */
    private int getViewTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private int getViewBottom(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight();
    }

    /**
     * Reuses contentLayout if it exists, so the tag lookup for the icon finds the same panel.
     * Being focusable lets the popup receive touches.
     */
    private void createPopupWindow() {
        if (contentLayout == null) {
            contentLayout = createDeletePanel();
        }
        PopupWindow pw = new PopupWindow(getActivity());
        pw.setContentView(contentLayout);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(false);
        pw.setFocusable(true); // 设置弹出框中的控件可以被点击或获取到焦点
        this.popupWindow = pw;
    }

    /**
     * Black looks up its drawable by name, and any other color uses the yellow drawable. The icon
     * is found by the tag set in createDeletePanel, so popupWindow must already exist.
     */
    private void setDeleteIconColor(int color) {
        int resId;
        if (Color.BLACK == color) {
            resId = ResourceUtil.getResId(getContext(), "drawable", "bradalia_delete_black");
        } else {
            resId = R.drawable.bradalia_delete_yellow;
        }
        ImageView deleteIcon = popupWindow.getContentView().findViewWithTag("ald_delete_black_imageView");
        deleteIcon.setImageResource(resId);
    }

    private FrameLayout createDeletePanel() {
        ImageView deleteIcon = new ImageView(getActivity());
        deleteIcon.setTag("ald_delete_black_imageView");
        deleteIcon.setPadding(0, 10, 0, 10);
        deleteIcon.setImageResource(ResourceUtil.getResId(getContext(), "drawable", "bradalia_delete_black"));
        FrameLayout deletePanel = new FrameLayout(getActivity());
        deletePanel.setBackgroundResource(ResourceUtil.getResId(getContext(), "drawable", "bradalia_rectangle_shape"));
        deletePanel.setAlpha(0.7f);
        // The strip is one sixteenth of the screen height and that much narrower than the screen,
        // e.g. 1080x1920 gives 960x120 px.
        int panelHeight = getScreenHeight() / 16;
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(getScreenWidth() - panelHeight, panelHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        deletePanel.setLayoutParams(params);
        deletePanel.addView(deleteIcon);

        return deletePanel;
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    private WindowManager.LayoutParams mLayoutParams;


    /**
     * 显示
     *
     * @param left true:贴左边，false:贴右边
     */
    public void show(boolean left) {
        // Builds the window only on the first call. Later calls do nothing until destroy() clears
        // windowManager, or adding the view failed, and the left flag of those later calls is
        // ignored.
        if (windowManager == null) {
            windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // Delayed tasks from the drag listener run on the main thread through this handler.
            handler = new FloatHandler(Looper.getMainLooper());
            floatView = createFloatView(getActivity());
            // Added hidden; showFloatView makes it visible.
            floatView.setVisibility(View.GONE);
            mLayoutParams = createLayoutParams();
            createPopupWindow();
            //使悬浮框只能出现在屏幕左右两边
            floatButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (floatButton == null) {
                        return;
                    }
                    // Docks once, on the first layout in which the button has a visible rectangle
                    // on screen, then removes this listener.
                    if (!(floatButton.animate() == null) && !dockAnimated) {
                        if (floatButton.getGlobalVisibleRect(new Rect())) {
                            dockAnimated = true;
                            if (left) {
                                // Left: the window x becomes minus half the screen width and the
                                // button x minus half its width, so half of the button is past the
                                // edge. The y of 0 is skipped by moveTo.
                                moveTo(-getScreenWidth() / 2, 0);
                                floatButton.animate().x(-floatButton.getWidth() / 2f).start();
                            } else {
                                // Right, e.g. screen 1080 px and button 120 px: window x 660,
                                // button x 60.
                                moveTo(getScreenWidth() / 2 + floatButton.getWidth(), 0);
                                floatButton.animate().x(floatButton.getWidth() / 2f).start();
                            }
                            floatButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });

            // Adds the view only for a live activity that has a window, and only when floatView is
            // not already attached.
            if (!getActivity().isFinishing()) {
                if (getActivity().getWindow() != null) {
                    if (floatView != null && floatView.getWindowToken() == null) {
                        if (windowManager != null) {
                            try {
                                windowManager.addView(floatView, mLayoutParams);
                            } catch (Exception e) {
                                // The next show builds the window again.
                                windowManager = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 彻底移除悬浮按钮
     */
    public void destroy() {
        if (windowManager != null) {
            // floatView.getWindowToken = null代表这个悬浮框是游离的
            if (floatView.getWindowToken() != null) {
                // removeViewImmediate detaches at once, before the references are cleared below.
                windowManager.removeViewImmediate(floatView);
            }
        }
        floatView = null;
        mLayoutParams = null;
        clickListener = null;
        windowManager = null;
        // Removing all callbacks drops a pending menu close and snap, so it does not run after
        // destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hideFloatView() {
        // Both visibility methods do nothing before show or after destroy, when floatView is null.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            Logger.log("hideFloatWindow");
        }
    }

    /**
     * 显示悬浮按钮
     */
    public void showFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
            Logger.log("showFloatWindow");
        }
    }

    /**
     * Wires the three menu entries; createFloatView calls it once per built view.
     */
    void bindClickListeners(Context context) {
        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty, so the outcome of the call is not acted on here.
                Extend.getInstance().callFunctionWithParamsCallBack(getActivity(), FuncType.FANSHOME, new ExtendCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed() {

                    }
                });

            }
        });

        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button after starting the switch-account screen.
                context.startActivity(new Intent(getActivity(), SwitchAccountActivity.class));
                hideFloatView();
            }
        });

        bindAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkMain.getInstance().openAccountBind(getActivity());
            }
        });

    }

    /**
     * Snaps the window to the edge nearer the release point, using the event's raw screen x. It
     * returns at once if the button is already translated.
     */
    public void snapToEdge(MotionEvent event, View v) {
        if (v.getTranslationX() != 0) {
            return;
        }
        int screenWidth = GameSdkImpl.getInstance().mApplicationContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = GameSdkImpl.getInstance().mApplicationContext.getResources().getDisplayMetrics().heightPixels;
        Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // While animating, touches are swallowed and the button is disabled; end or cancel
                // restores a fresh drag listener.
                floatButton.setOnTouchListener((v, event) -> true);
                floatButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                floatButton.setOnTouchListener(createDragListener());
                floatButton.setEnabled(true);

            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                floatButton.setOnTouchListener(createDragListener());
                floatButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                floatButton.setOnTouchListener((v, event) -> true);
                floatButton.setEnabled(true);
            }
        };
        
        // A release left of the middle docks left, e.g. rawX 300 on a 1080 px screen; a rawX of
        // 540 or more docks right.
        if (screenWidth / 2 > event.getRawX()) {
            moveTo(-screenWidth, 0);
            v.animate().x(-v.getWidth()/ 2f).setInterpolator(new OvershootInterpolator()).setListener(animationListener).start();
        } else if (screenWidth / 2 <= event.getRawX()) {
            moveTo(screenWidth, 0);
            v.animate().x((v.getWidth() / 2f)).setInterpolator(new OvershootInterpolator()).setListener(animationListener).start();
        }

    }

    /**
     * A zero coordinate means keep the current value, so moveTo(x, 0) changes x only and y can't
     * be set to exactly 0 here. The window is updated only while attached.
     */
    public void moveTo(float x, float y) {
        if (x != 0) {
            mLayoutParams.x = (int) x;
        }
        if (y != 0) {
            mLayoutParams.y = (int) y;
        }
        if (floatView.getWindowToken() != null) {
            windowManager.updateViewLayout(floatView, mLayoutParams);
        }
    }


    /**
     * Every override calls Handler unchanged, so it behaves as a plain Handler on the given
     * looper.
     */
    private static class FloatHandler extends Handler {

        public FloatHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

}

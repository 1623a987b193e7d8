/*
 * A tip window placed at a spot computed from the attached view. Unlike the library, it draws no
 * arrow pointing at that view and offers no left or right placement.
 */
package com.michael.easydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyDialog library, which no registry here serves: a small tip window at a view,
 * in the given colour, with the given margins and show and dismiss animations.
 */
public class EasyDialog {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    private final Dialog dialog;
    private final FrameLayout container;
    private final List<Animator> showAnimators = new ArrayList<>();
    private final List<Animator> dismissAnimators = new ArrayList<>();
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private int marginLeft;
    private int marginRight;
    private boolean matchParent = true;
    private boolean dismissing;

    public EasyDialog(Context context) {
        container = new FrameLayout(context);
        dialog = new Dialog(context) {
            @Override
            public void dismiss() {
                if (dismissing || dismissAnimators.isEmpty()) {
                    super.dismiss();
                    return;
                }
                dismissing = true;
                play(dismissAnimators).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismiss();
                    }
                });
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public EasyDialog setLayout(View layout) {
        container.addView(layout);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        container.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        showAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        showAnimators.add(alpha(duration, values));
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        dismissAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        dismissAnimators.add(alpha(duration, values));
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        dialog.setCanceledOnTouchOutside(dismiss);
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    /** Places the tip below (GRAVITY_BOTTOM) or above the attached view, then plays the show animations. */
    public void show() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = marginLeft;
        params.width = matchParent
                ? container.getResources().getDisplayMetrics().widthPixels - marginLeft - marginRight
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationOnScreen(location);
            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Any gravity other than GRAVITY_BOTTOM, including the library's left and right
            // values, puts the tip above the view here.
            params.y = gravity == GRAVITY_BOTTOM ? location[1] + attachedView.getHeight()
                    : location[1] - container.getMeasuredHeight();
        }
        dialog.getWindow().setAttributes(params);
        dialog.show();
        play(showAnimators);
    }

    private Animator translation(int direction, int duration, float... values) {
        return ObjectAnimator.ofFloat(container, direction == 0 ? "translationX" : "translationY", values)
                .setDuration(duration);
    }

    private Animator alpha(int duration, float... values) {
        return ObjectAnimator.ofFloat(container, "alpha", values).setDuration(duration);
    }

    private AnimatorSet play(List<Animator> animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
        return set;
    }
}

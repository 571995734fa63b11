/*
 * Shows a full-screen splash image over a Unity player view, optionally plays a two-stage logo
 * animation, then adds a progress bar, and removes all of these when asked. One shared instance
 * holds the activity, the player and every view, so init must run before showSplash. showSplash
 * posts createView to the UI thread, and the logo's animation listener chains the "logokeep" and
 * "gradually" animations before creating the progress bar. hideSplash hands the closing step to
 * the bar's doFinish when a bar exists, and otherwise runs it at once, removing the logo, the bar
 * and the splash image on the UI thread.
 */
package com.yang.androidaar.views;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class SplashHelper {
    private final String TAG = "--- SplashHelper";
    static SplashHelper instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share the views and state below.
     */
    public static SplashHelper getIns() {
        if (instance == null) {
            instance = new SplashHelper();
        }
        return instance;
    }


    private Activity mActivity;
    private UnityPlayer mUnityPlayer;
    public void init(Activity activity, UnityPlayer unityPlayer) {
        mActivity = activity;
        mUnityPlayer = unityPlayer;

        // 屏幕尺寸
        initScreenSize();
    }

    /**
     * These defaults remain only if the metric lookup throws before assigning; each image added by
     * addFullScreenImage is sized to these two values.
     */
    public int ScreenWidth = 1280;
    public int ScreenHeight = 720;
    private void initScreenSize() {
        try {
            // Resources and the fallback window manager come from UnityPlayer.currentActivity,
            // while the API 17+ branch uses mActivity's window manager.
            Resources res = UnityPlayer.currentActivity.getResources();
            Activity currentActivity = UnityPlayer.currentActivity;
            ScreenWidth = res.getDisplayMetrics().widthPixels;
            ScreenHeight = res.getDisplayMetrics().heightPixels;

            Log.d("MainActivty", "dwidth0 = "+ScreenWidth+", dheight0 = "+ScreenHeight);

            int sdkVersion = Build.VERSION.SDK_INT;
            Log.d("MainActivty", "Build.VERSION.SDK_INT = "+sdkVersion);
            // From API 17 the width and height are overwritten with the real display size, which
            // includes system decoration areas such as the navigation bar that the plain
            // application metrics leave out.
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display display = mActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                //1.先用反射获取Display的getRealMetrics方法
                try {
                    Class<?> c = Class.forName("android.view.Display");
                    Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);

                    //2.执行反射得到结果
                    method.invoke(display, dm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ScreenWidth = dm.widthPixels;
                ScreenHeight = dm.heightPixels;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                ScreenWidth = dm.widthPixels;
                ScreenHeight = dm.heightPixels;
            }
            Log.d("MainActivty", "dwidth1 = "+ScreenWidth+", dheight1 = "+ScreenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(String arg) {
        // Progress text is dropped until the bar exists, for example while the logo is still
        // animating.
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(arg);
    }
    public void showSplash() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createView();
            }
        });
    }

    /**
     * Adds views to the player, so it must run on the UI thread; showSplash guarantees this.
     */
    public void createView() {
        // An existing splash means the splash is already showing, so repeated showSplash calls do
        // not stack a second image.
        if (splashView != null) {
            return;
        }

        try {
            // Returns null when no "ts_splash" drawable exists; hideSplash then finds no splash
            // and does nothing.
            splashView = addFullScreenImage("ts_splash");

            // 显示logo的开关，在资源里配置
            int speId = mActivity.getResources().getIdentifier("open_logo_splash", "bool", mActivity.getPackageName());
            boolean isLogoOpen = false;
            if (speId != 0) {
                isLogoOpen = mActivity.getResources().getBoolean(speId);
            }
            if (isLogoOpen) {   // 显示logo
                if (logoView == null) {
                    logoView = addFullScreenImage("logo_splash");
                    // With no logo drawable there is nothing to animate, so the progress bar is
                    // shown directly.
                    if (logoView == null) {
                        showProgressBar(true);
                        return;
                    }
                }

                // A single listener serves both animations, and firstStep tells it which one has
                // just ended.
                if (animListener == null) {
                    animListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // hideSplash already removed the logo
                            if (logoView == null) {
                                return;
                            }
                            // The end of the first animation ("logokeep") starts "gradually"; the
                            // end of that second animation removes the logo and shows the bar.
                            if (firstStep) {
                                firstStep = false;
                                int gradually = mActivity.getResources().getIdentifier("gradually", "anim", mActivity.getPackageName());
                                Animation gradually_anim = AnimationUtils.loadAnimation(mActivity, gradually);
                                gradually_anim.setAnimationListener(animListener);
                                logoView.startAnimation(gradually_anim);
                            }
                            else {
                                if (logoView != null) {
                                    logoView.clearAnimation();
                                    mUnityPlayer.removeView(logoView);
                                    logoView = null;
                                }
                                showProgressBar(true);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    };
                }
                int keep_anim = mActivity.getResources().getIdentifier("logokeep", "anim", mActivity.getPackageName());
                Animation logokeep_anim = AnimationUtils.loadAnimation(mActivity, keep_anim);
                logokeep_anim.setAnimationListener(animListener);
                // Reset so that every run starts again at stage one, even if an earlier sequence
                // was cut short.
                firstStep = true;
                logoView.startAnimation(logokeep_anim);
            }
            else {      // 直接显示进度条
                showProgressBar(true);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null and adds nothing when the named drawable is not found; otherwise it adds the
     * image, center-cropped, at ScreenWidth by ScreenHeight.
     */
    private ImageView addFullScreenImage(String  imgName) {
        Log.d("MainActivty", "imgName = "+imgName);
        ImageView iv = new ImageView(mActivity);
        int resId = mActivity.getResources().getIdentifier(imgName, "drawable", mActivity.getPackageName());
        if (resId != 0) {
            iv.setImageResource(resId);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mUnityPlayer.addView(iv, ScreenWidth, ScreenHeight);
        }
        else {
            return null;
        }

        return iv;
    }

    private ImageView logoView;
    private Animation.AnimationListener animListener;
    private boolean firstStep = true;

    private ImageView splashView;
    /**
     * Does nothing if no splash image was ever added or it has already been removed.
     */
    public void hideSplash() {
        if (splashView == null) {
            return;
        }

        Runnable closeSplashFn = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "--- run: closeSplashFn");
                // The removal is always posted to the UI thread, whichever thread ends up invoking
                // closeSplashFn.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The logo is removed here if it is still animating; the listener then
                            // sees logoView as null and stops the chain.
                            if (logoView != null) {
                                logoView.clearAnimation();
                                mUnityPlayer.removeView(logoView);
                                logoView = null;
                            }
                            hideProgressBar();
                            mUnityPlayer.removeView(splashView);
                            splashView = null;
                        }
                        catch (Exception e) {
                            Log.e(TAG, "--- run: closeSplashFn, err:"+e.getMessage());
                        }
                    }
                });
            }
        };
        // While the logo still animates there is no bar yet to finish.
        if (mProgressBar != null) {
            mProgressBar.doFinish(closeSplashFn);
        } else {
            closeSplashFn.run();
        }
    }

    private MyProgressBar mProgressBar;
    /**
     * Only the first call creates a bar, and needShow is passed to its constructor; later calls do
     * nothing until hideProgressBar clears the reference.
     */
    public void showProgressBar(boolean needShow) {
        if (mProgressBar == null) {
            mProgressBar = new MyProgressBar(mUnityPlayer, mActivity, needShow);
        }
    }

    /**
     * Clearing the reference lets a later showProgressBar create a new bar, and makes setProgress
     * and setTips no-ops in the meantime.
     */
    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.Destroy(mUnityPlayer);
            mProgressBar = null;
        }
    }

    public void setTips(String msg) {
        // Tips are ignored while no bar exists.
        if (mProgressBar != null) {
            mProgressBar.setTips(msg);
        }
    }

    public void showLogoSplash() {

    }
}

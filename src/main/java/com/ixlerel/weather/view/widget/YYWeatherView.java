/*
 * Shows a weather card: temperature, a text description and a wind-and-humidity line over a
 * WeatherBg background, plus optional cloud, sun and thunder overlays. setWeatherInfo fills the
 * texts and passes the string code to setWeatherBg, whose switch picks one show or set method.
 * Each of those first stops or resets the overlays it does not use, then gives WeatherBg a type
 * name through changeWeather. Overlay layouts sit in ViewStubs inflated on first use, and stop
 * methods cancel and null the animator fields, so every delayed start posted on mWeatherBg checks
 * its field again before starting. pauseAnimations, resumeAnimations and release let the host
 * follow its own lifecycle.
 */
package com.ixlerel.weather.view.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.DeviceUtils;
import app.weather.util.WeatherIconMapper;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.weatherbg.WeatherBg;

public class YYWeatherView extends RelativeLayout {

    /**
     * Background view found in initView; every changeWeather call and every delayed start goes
     * through it, and release clears it.
     */
    private WeatherBg mWeatherBg;
    private WeatherClickListener clickListener;
    public int topOffset;                       //距离父容器顶部的偏移量

    /**
     * The stubs are looked up once and kept, because after inflation a ViewStub is no longer found
     * by id; its setVisibility then acts on the inflated layout.
     */
    private ViewStub mCloudyStub;
    private ViewStub mSunnyStub;
    private ViewStub mThunderStub;
    /**
     * Each animator field is null while its overlay is stopped, and the next show call builds a
     * new one instead of reusing it.
     */
    private ValueAnimator mCloudyAnimator;
    private AnimatorSet mSunnyAnimator;
    private AnimationDrawable mThunderAnimation;

    /**
     * Wait in ms before the next thunder run: 0 means no loop has started since the last reset,
     * 500 is the first wait and 10000 each later one.
     */
    private int delay = 0;

    public YYWeatherView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    /**
     * Reads the offset, inflates the layout into this view, places the temperature block and wires
     * its click; it runs from the constructor, before the first layout pass.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attribute = context.obtainStyledAttributes(attrs, com.at.weather.R.styleable.YYWeatherView);
            // The top offset defaults to 168 dp. Without attrs, topOffset stays 0 and the fallback
            // below applies.
            topOffset = attribute.getDimensionPixelSize(com.at.weather.R.styleable.YYWeatherView_weatherTopOffset, DeviceUtils.dp2px(168.0F));
            attribute.recycle();
        }
        inflate(context, R.layout.view_yy_weather, this);
        final RelativeLayout weatherTemperatureLy = findViewById(R.id.weahter_temperatureLy);
        // The params object is changed in place without setLayoutParams, which works here because
        // the view has not been laid out yet.
        LayoutParams temperatureLp = (LayoutParams) weatherTemperatureLy.getLayoutParams();
        temperatureLp.topMargin = topOffset;
        // The listener field is read at click time, so one set later with setOnClickLisenter still
        // applies, and with none set the click does nothing.
        weatherTemperatureLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });

        // An attribute that resolves to 0 also lands here, not only missing attrs. Example: if the
        // screen height is 1920 and dp2px(70) is 210, the margin becomes 640 - 210 = 430 px.
        if (topOffset == 0) {
            int marginTop = DeviceUtils.getScreenHeight() / 3 - DeviceUtils.dp2px(70.0F);
            temperatureLp.topMargin = marginTop;
        }

        mWeatherBg = findViewById(R.id.weather_view);
    }


    /**
     * 设置天气信息
     *
     * @param weatherTemperature 当前温度
     * @param weatherText        天气描述
     * @param windDirection      风向
     * @param windPower          风力
     * @param humidity           湿度
     * @param weatherCode        天气code
     */
    public void setWeatherInfo(String weatherTemperature, String weatherText, String windDirection, String windPower, String humidity,
                               String weatherCode) {

        TextView weatherTemper = findViewById(R.id.weahter_temperature);
        weatherTemper.setText(weatherTemperature);

        TextView weatherDescription = findViewById(R.id.weather_text);
        weatherDescription.setText(weatherText);

        // The doubled percent sign prints one literal percent, so "东风", "3级" and "60" give "东风 3级
        // |  湿度60%"; a null argument prints as "null".
        TextView weatherDesp = findViewById(R.id.weather_desp);
        String weaherInfo = String.format("%s %s  |  湿度%s%%",
                windDirection, windPower, humidity);
        weatherDesp.setText(weaherInfo);

        // weatherCode must not be null, because a switch on a null String throws
        // NullPointerException.
        setWeatherBg(weatherCode);
    }


    /**
     * 天气的Code
     *
     * @param weatherCode 天气code
     */
    private void setWeatherBg(String weatherCode) {

        // Codes not listed fall to the empty default and leave the current background and overlays
        // as they are. Some codes share a result: 19 and 14 both call setWeatherRain(2), and 9
        // joins 26 to 31 in showOvercast.
        switch (weatherCode) {
            case "0":
            case "2":
            case "38":
                showSunny();
                break;

            case "31":
            case "30":
            case "27":
            case "26":
            case "29":
            case "28":
                showOvercast();
                break;

            case "1":
            case "3":
            case "8":
            case "6":
                showClearWeather();
                break;

            case "19":
                setWeatherRain(2);
                break;

            case "10":
            case "13":
                setWeatherRain(1);
                break;

            case "14":
                setWeatherRain(2);
                break;

            case "12":
            case "11":
                showThunder();
                break;

            case "18":
            case "17":
            case "16":
            case "15":
                setWeatherRain(3);
                break;

            //云
            case "7":
            case "4":
            case "5":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
                // The cloudy animator is stopped first because setWeatherCloudy reuses a non-null
                // one, which would keep the previous style's image and distance.
                stopCloudyAnimation();
                setWeatherCloudy(0);
                break;

            case "9":
                showOvercast();
                break;
            //雪
            case "23":
                setWeatherSnow(2);
                break;
            case "21":
            case "22":
            case "20":
                setWeatherSnow(1);
                break;
            case "25":
            case "24":
                setWeatherSnow(3);
                break;
            default:
        }

    }

    /**
     * 阴天
     */
    private void showOvercast() {
        stopCloudyAnimation();
        stopSunnyAnimation();
        resetWeatherAnimations();
        mWeatherBg.changeWeather("overcast");

    }

    /**
     * 晴朗天气，不带云层和太阳动画
     */
    private void showClearWeather() {
        stopCloudyAnimation();
        stopSunnyAnimation();
        resetWeatherAnimations();
        mWeatherBg.changeWeather("clearWeather");
    }

    /**
     * 晴天
     */
    private void showSunny() {
        // stopCloudyAnimation before setWeatherCloudy(2) forces the sunny cloud strip to be built;
        // setWeatherCloudy also calls stopSunnyAnimation, so the sun animator below is always
        // rebuilt too.
        stopCloudyAnimation();
        setWeatherCloudy(2);
        if (mSunnyAnimator == null) {
            if (mSunnyStub == null) {
                mSunnyStub = findViewById(R.id.sunny_ani_layout);
            }
            // On the first call setVisibility(VISIBLE) inflates the stub; the catch keeps a stub
            // error from ending the method before the root lookup.
            try {
                if (mSunnyStub != null) mSunnyStub.setVisibility(VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the root is not found, no animator is built and the start check below does
            // nothing.
            View sunnyRoot = findViewById(R.id.sunny_ani_root);
            if (sunnyRoot != null) {
                mSunnyAnimator = new AnimatorSet();
                final ImageView image1 = sunnyRoot.findViewById(R.id.sunny_sun1);
                final ImageView image2 = sunnyRoot.findViewById(R.id.sunny_sun2);

                // Alpha runs 0.5, 1.0, 0.9, 0.5 over 2000 ms and reverses on each endless repeat;
                // the second image does the same from fully transparent, so it fades out
                // completely while the first never drops below half.
                ValueAnimator valueAnimator1 = ObjectAnimator.ofFloat(image1, "alpha",
                        0.5f, 1.0f, 0.9f, 0.5f);
                valueAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
                valueAnimator1.setRepeatMode(ObjectAnimator.REVERSE);
                valueAnimator1.setDuration(2000);
                ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(image2, "alpha", 0.0f,
                        1.0f, 0.9f, 0.0f);
                valueAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
                valueAnimator2.setRepeatMode(ObjectAnimator.REVERSE);
                valueAnimator2.setDuration(2000);

                mSunnyAnimator.playTogether(valueAnimator1, valueAnimator2);
            }

        }

        // The runnable reads the field again, so a stopSunnyAnimation during the 500 ms wait
        // prevents the start.
        if (mSunnyAnimator != null && !mSunnyAnimator.isRunning()) {
            mWeatherBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSunnyAnimator != null) mSunnyAnimator.start();
                }
            }, 500);
        }
    }

    /**
     * Nulling after cancel makes a pending delayed start do nothing and makes the next showSunny
     * build a fresh animator.
     */
    private void stopSunnyAnimation() {
        if (mSunnyStub != null) mSunnyStub.setVisibility(GONE);
        if (mSunnyAnimator != null) {
            mSunnyAnimator.cancel();
            mSunnyAnimator = null;
        }
    }


    /**
     * 打雷下雨天气
     */
    private void showThunder() {
        // setWeatherCloudy(1) skips resetWeatherAnimations, so an existing thunder drawable and
        // its delay survive and a running thunder loop is not started twice.
        stopCloudyAnimation();
        setWeatherCloudy(1);
        if (mThunderAnimation == null) {
            if (mThunderStub == null) {
                mThunderStub = findViewById(R.id.ani_thunder_Ly);
            }
            try {
                if (mThunderStub != null) mThunderStub.setVisibility(VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView thunderRootImg = findViewById(R.id.ani_thunder_root);
            if (thunderRootImg != null) {
                thunderRootImg.setImageResource(R.drawable.thunder_anim);
                // The drawable set from thunder_anim must be an AnimationDrawable, or the cast
                // throws ClassCastException. One-shot means each start plays the frames once and
                // stops on the last.
                mThunderAnimation = (AnimationDrawable) thunderRootImg.getDrawable();
                mThunderAnimation.setOneShot(true);
            }
        }

        // delay is 0 only at first use or after a reset, so one loop is started: first frames
        // after 500 ms, then every 10000 ms.
        if (delay == 0) {
            delay = 500;
            startThunderAnimation();
        }

    }

    /**
     * Setting delay to 0 lets the next showThunder start a new loop, and nulling mThunderAnimation
     * makes the pending loop fail its identity check and stop rescheduling. The cloud overlay is
     * stopped here only once the thunder stub has been looked up.
     */
    private void resetWeatherAnimations() {
        delay = 0;
        if (mThunderStub != null) {
            mThunderStub.setVisibility(GONE);
            stopCloudyAnimation();
        }

        if (mThunderAnimation != null) {
            mThunderAnimation.stop();
            mThunderAnimation = null;
        }

    }

    /**
     * 多云等云层动画
     *
     * @param weatherStyle 云层样式 1 => 打雷，2 => 晴天，其他 => 多云
     */
    private void setWeatherCloudy(int weatherStyle) {
        // The sun is always stopped, but thunder state is kept for style 1 so showThunder can
        // reuse it.
        stopSunnyAnimation();
        if (1 != weatherStyle) {
            resetWeatherAnimations();
        }

        // changeWeather is called only inside this build branch, so with an animator already
        // present the background stays as it was; every caller stops the cloudy animator first, so
        // it is rebuilt whenever the scroll view is found.
        if (mCloudyAnimator == null) {
            if (mCloudyStub == null) {
                mCloudyStub = findViewById(R.id.ani_cloudy_Ly);
            }
            try {
                if (mCloudyStub != null) mCloudyStub.setVisibility(VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final HorizontalScrollView scrollView = findViewById(R.id.ani_cloudy_root);
            if (scrollView != null) {
                int toX = 0;
                final ImageView cloudyRootImg = scrollView.findViewById(R.id.ani_cloudy_img);
                int duration = 66000;
                if (1 == weatherStyle) {
                    mWeatherBg.changeWeather("heavyRainy");
                    cloudyRootImg.setImageResource(R.drawable.bg_thunder_cloudy_ani);
                    // Each style adds a fixed dp length to the screen width minus 10 dp. Example
                    // for the default style: with a 1080 px screen, dp2px(943) at 2829 and
                    // dp2px(10) at 30, toX is 3879 px over 66000 ms; style 1 uses 106000 ms and
                    // style 2 uses 146600 ms.
                    toX = DeviceUtils.dp2px(1219.0F) + DeviceUtils.getScreenWidth() - DeviceUtils.dp2px(10.0F);
                    duration = 106000;
                } else if (2 == weatherStyle) {
                    mWeatherBg.changeWeather("sunny");
                    cloudyRootImg.setImageResource(R.drawable.bg_sunny_cloudy_ani);
                    toX = DeviceUtils.dp2px(1116.0F) + DeviceUtils.getScreenWidth() - DeviceUtils.dp2px(10.0F);
                    duration = 146600;
                } else {
                    mWeatherBg.changeWeather("cloudy");
                    cloudyRootImg.setImageResource(R.drawable.bg_cloudy_ani);
                    toX = DeviceUtils.dp2px(943.0F) + DeviceUtils.getScreenWidth() - DeviceUtils.dp2px(10.0F);
                }

                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) cloudyRootImg
                        .getLayoutParams();
                // The posted fullScroll runs after the pending layout so the scroll view starts at
                // its right end; the translation then moves the image right from 0 to toX.
                layoutParams1.rightMargin = DeviceUtils.getScreenWidth() - DeviceUtils.dp2px(10.0F);
                cloudyRootImg.setLayoutParams(layoutParams1);
                // 滚动到最右侧
                cloudyRootImg.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });

                // Linear interpolation with RESTART gives a constant drift that jumps back to 0 at
                // the end of every cycle.
                mCloudyAnimator = ObjectAnimator.ofFloat(cloudyRootImg, "translationX", 0, toX);
                mCloudyAnimator.setDuration(duration);
                mCloudyAnimator.setInterpolator(new LinearInterpolator());
                mCloudyAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                mCloudyAnimator.setRepeatMode(ValueAnimator.RESTART);
                // Returning true consumes every touch, so the strip cannot be scrolled by hand.
                scrollView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }

        // Start is delayed 500 ms. The isRunning check keeps an animator that is already playing
        // from being restarted; an animator stopped in the meantime is not started.
        if (mCloudyAnimator != null && !mCloudyAnimator.isRunning()) {
            mWeatherBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCloudyAnimator != null) mCloudyAnimator.start();
                }
            }, 500);
        }
    }

    /**
     * 雨雪天气
     *
     * @param style 1= 小雨；2=中雨；3=大雨
     */
    private void setWeatherRain(int style) {
        // Only 1, 2 and 3 set a type; any other value stops the overlays but leaves the background
        // type unchanged.
        stopCloudyAnimation();
        stopSunnyAnimation();
        resetWeatherAnimations();
        if (1 == style) {
            mWeatherBg.changeWeather("lightRainy");
        } else if (2 == style) {
            mWeatherBg.changeWeather("middleRainy");
        } else if (3 == style) {
            mWeatherBg.changeWeather("heavyRainy");
        }
    }

    /**
     * Same steps as setWeatherRain, with 1, 2 and 3 giving lightSnow, middleSnow and heavySnow.
     */
    private void setWeatherSnow(int style) {
        stopCloudyAnimation();
        stopSunnyAnimation();
        resetWeatherAnimations();
        if (1 == style) {
            mWeatherBg.changeWeather("lightSnow");
        } else if (2 == style) {
            mWeatherBg.changeWeather("middleSnow");
        } else if (3 == style) {
            mWeatherBg.changeWeather("heavySnow");
        }
    }

    /**
     * Hides the cloud layout and nulls the animator, so a delayed start still pending finds null
     * and does nothing.
     */
    private void stopCloudyAnimation() {
        if (mCloudyStub != null) {
            mCloudyStub.setVisibility(GONE);
        }
        if (mCloudyAnimator != null) {
            mCloudyAnimator.cancel();
            mCloudyAnimator = null;
        }
    }

    public int getEnBgColor() {
        // The array for the current type must have at least two entries; index 1 is returned.
        int[] piactureColors = WeatherIconMapper.getBackgroundColors(getContext(), mWeatherBg.getWeatherType());

        return piactureColors[1];
    }

    /**
     * 开始打雷的动画
     */
    private void startThunderAnimation() {
        // The loop reschedules itself until resetWeatherAnimations nulls mThunderAnimation. The
        // check inside the runnable is what ends it, also when a later showThunder set a new one.
        if (mThunderAnimation != null) {
            // The drawable is captured so each run can tell whether it is still the current one.
            final AnimationDrawable animation = mThunderAnimation;
            mWeatherBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mThunderAnimation == animation) {
                        // delay becomes 10000 only after the first run, so the first run starts
                        // without stopping; each later run stops the one-shot, starts it again and
                        // reschedules with the 10 s wait.
                        if (delay == 10000) {
                            mThunderAnimation.stop();
                        }
                        mThunderAnimation.start();
                        delay = 10000;
                        startThunderAnimation();
                    }
                }
            }, delay);
        }
    }


    public interface WeatherClickListener {
        void onClick();
    }

    public void setOnClickLisenter(WeatherClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public WeatherClickListener getOnClickLisenter() {
        return this.clickListener;
    }

    /**
     * The background is set to clearWeather before the reference is dropped, then all three
     * overlays are stopped.
     */
    public void release() {
        if (mWeatherBg != null) {
            mWeatherBg.changeWeather("clearWeather");
            mWeatherBg = null;
        }
        stopCloudyAnimation();
        stopSunnyAnimation();
        resetWeatherAnimations();
    }

    /**
     * At most one start is posted: the cloud strip when it is stopped, otherwise the sun. After
     * cancel the animator starts again from its first value. Thunder is not restarted here.
     */
    public void resumeAnimations() {
        if (mCloudyAnimator != null && !mCloudyAnimator.isRunning()) {
            mWeatherBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCloudyAnimator != null) mCloudyAnimator.start();
                }
            }, 500);
        } else if (mSunnyAnimator != null && !mSunnyAnimator.isRunning()) {
            mWeatherBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSunnyAnimator != null) mSunnyAnimator.start();
                }
            }, 500);
        }
    }

    /**
     * Cancels at most one animator, the cloud strip when running, otherwise the sun; cancel keeps
     * the field, so resumeAnimations can start it again.
     */
    public void pauseAnimations() {
        if (mCloudyAnimator != null && mCloudyAnimator.isRunning()) {
            mCloudyAnimator.cancel();
        } else if (mSunnyAnimator != null && mSunnyAnimator.isRunning()) {
            mSunnyAnimator.cancel();
        }

        // Stopping the drawable leaves the posted thunder loop in place, and it starts the
        // drawable again on its next run while mThunderAnimation is unchanged.
        if (mThunderAnimation != null && mThunderAnimation.isRunning()) {
            mThunderAnimation.stop();
        }

    }
}

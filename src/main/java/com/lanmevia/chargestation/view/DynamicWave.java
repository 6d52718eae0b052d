/*
 * Draws two filled sine waves on a SurfaceView and animates them from a background thread that
 * redraws about every 30 ms. Surface callbacks drive the lifecycle: surfaceCreated starts the
 * thread, surfaceChanged builds a sine table whose single period spans the view width, and
 * surfaceDestroyed stops the thread and waits for it. Each frame paints the background, fills each
 * wave by drawing vertical lines from the curve down to the bottom edge, and then shifts both
 * waves 4 pixels to scroll them. setCurrentValue sets the fill percentage, which moves the waves'
 * baseline up or down.
 */
package com.lanmevia.chargestation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DynamicWave extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = DynamicWave.class.getSimpleName();

    // 绘制波浪的间隔时间
    private static final int DRAW_INTERVAL = 30;
    private static final int OFFSET_Y = 0;

    // 波浪拉伸的系数
    private static final float STRETCH_FACTOR_A = 14;

    // 波浪的颜色
    private static final int WAVE_PAINT_COLOR_1 = 0xff069a05;
    private static final int WAVE_PAINT_COLOR_2 = 0xff078104;

    // View 的宽高
    private int mTotalWidth;
    private int mTotalHeight;
    // 波的初始的位置
    private float[] mYPositions;
    // 正弦曲线每个像素对应的角度
    private float mCycleFactorW;

    // 第一个波的x的偏移位置
    private int mOffsetWave1 = 0;
    // 第2个波画的x轴的偏移位置
    private int mOffsetWave2 = 50;
    // 用画笔绘制波
    private Paint mWavePaint = new Paint();
    // 第2个波的画笔
    private Paint mWavePaint2;
    // 绘制波的线程
    private DrawThread mDrawThread;
    /**
     * Fill level from 0 to 100; at 100 the baseline sits at the top edge, and at 0 it sits at the
     * bottom.
     */
    private int mPercent = 100;

    //通过SurfaceView来生成画布
    private SurfaceHolder mHolder;
    // 画布 过滤各种图形模型的
    private DrawFilter mDrawFilter;

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);

        //初始化画笔
        mWavePaint.setAntiAlias(true);
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(WAVE_PAINT_COLOR_1);

        mWavePaint2 = new Paint();
        mWavePaint2.setAntiAlias(true);
        mWavePaint2.setStyle(Paint.Style.FILL);
        mWavePaint2.setColor(WAVE_PAINT_COLOR_2);
        // 设置抗锯齿和位图过滤属性
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // 获取到SurfaceView的 surfaceHolder
        mHolder = getHolder();
        // 使用添加回调
        mHolder.addCallback(this);
    }


    /**
     * 初始化数据
     */
    private void initData(int width, int height) {
        this.mTotalWidth = width;
        this.mTotalHeight = height;
        // 用于保存原始波的高度数组
        mYPositions = new float[mTotalWidth];
        // 将周期定为view总宽度
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);
        for (int i = 0; i < mTotalWidth; i++) {
            // For example, with a width of 360 the factor is 2π/360 per pixel, so at i = 90 the
            // sine is 1 and the stored value is 14.
            mYPositions[i] = (float) (OFFSET_Y + STRETCH_FACTOR_A * Math.sin(mCycleFactorW * i));
        }
    }

    /**
     * 绘制波浪
     */
    private void drawSprite(Canvas canvas) {
        canvas.drawColor(Color.rgb(0x30, 0xa7, 0x14));
        canvas.setDrawFilter(mDrawFilter);
        for (int i = 0; i < mTotalWidth; i++) {
            // Drawing a line in every column from the curve to the bottom fills the area under the
            // wave; the second wave is painted afterwards on top of the first.
            canvas.drawLine(i, getWave1YValue(i), i, mTotalHeight, mWavePaint);
        }
        for (int i = 0; i < mTotalWidth; i++) {
            canvas.drawLine(i, getWave2YValue(i), i, mTotalHeight, mWavePaint2);
        }
        drawBubble(canvas);
        // Both offsets grow by the same step, so the initial 50-pixel phase gap between the two
        // waves stays fixed.
        mOffsetWave1 += 0 + 4;
        mOffsetWave2 += 0 + 4;
    }

    /**
     * 绘制冒泡
     */
    private void drawBubble(Canvas canvas) {
    }

    private float getWave1YValue(int i) {
        float y;
        // The modulo wraps the index into the one-period table; for example, width 360, offset 400
        // and i = 10 give index 50.
        int offset = (mOffsetWave1 + i) % mTotalWidth;
        // This is the baseline for the fill level; for example, height 200 at 75 percent gives 200
        // - 150 = 50.
        float mCurrentY = mTotalHeight - mTotalHeight * mPercent / 100.0F;
        y = mCurrentY + mYPositions[offset] + OFFSET_Y;

        // The clamp keeps the top of each column inside the view when the amplitude pushes it past
        // an edge.
        if (y < 0) {
            y = 0;
        } else if (y > mTotalHeight) {
            y = mTotalHeight;
        }
        return y;
    }

    private float getWave2YValue(int i) {
        // This is the same computation as the first wave, but it reads the table 50 pixels further
        // along, which draws the phase-shifted second curve.
        int offset = (mOffsetWave2 + i) % mTotalWidth;
        float mCurrentY = mTotalHeight - mTotalHeight * mPercent / 100.0F;
        float y = mCurrentY + mYPositions[offset] + OFFSET_Y;

        if (y < 0) {
            y = 0;
        } else if (y > mTotalHeight) {
            y = mTotalHeight;
        }
        return y;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The null check stops a second surfaceCreated call from starting another drawing thread
        // while one exists.
        if (mDrawThread == null) {
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The sine table is rebuilt whenever the surface size changes, so one period always
        // matches the current width.
        initData(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mDrawThread != null) {
            // This blocks until the run loop finishes, so no frame is drawn after the surface is
            // gone.
            mDrawThread.stopThread();
            mDrawThread = null;
        }
    }

    private class DrawThread extends Thread {
        //记录运行的状态
        private volatile boolean isRunning;

        public DrawThread() {
            this.isRunning = true;
        }

        public void stopThread() {
            isRunning = false;
            // The loop body runs once; if join is interrupted, the exception is logged and the
            // flag is still cleared.
            boolean workIsNotFinish = true;
            while (workIsNotFinish) {

                try {
                    Log.d(TAG, "开始调用 波浪绘制线程的 join方法");
                    join();
                    Log.d(TAG, "结束调用 波浪绘制线程的 join方法");
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage(), e);
                    e.printStackTrace();
                }
                workIsNotFinish = false;
            }
            Log.d(TAG, "stop线程方法调用结束");
        }

        @Override
        public void run() {
            long tickTime = System.currentTimeMillis();
            while (isRunning) {
                Canvas canvas = null;
                try {
                    // Holding the holder's lock during lockCanvas and drawing keeps other code
                    // that locks the same holder out while a frame is drawn.
                    synchronized (mHolder) {
                        canvas = mHolder.lockCanvas();
                        if (canvas != null) {
                            drawSprite(canvas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posting in finally releases the canvas even when drawing throws.
                    if (mHolder != null && canvas != null)
                        mHolder.unlockCanvasAndPost(canvas);
                }
                // The sleep subtracts the time already spent; for example, a 12 ms frame then
                // sleeps 18 ms, so each cycle lasts about 30 ms.
                long tempTime = System.currentTimeMillis() - tickTime;
                if (tempTime < DRAW_INTERVAL) {
                    try {
                        Thread.sleep(DRAW_INTERVAL - tempTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                tickTime = System.currentTimeMillis();
            }
            Log.d(TAG, "线程执行完毕");
        }
    }

    public void setCurrentValue(int value) {
        // Values outside 0 to 100 are ignored, and the previous percentage is kept.
        if (value >= 0 && value <= 100) {
            this.mPercent = value;
        }
    }
}

/*
 * Shows a bitmap centred on a surface with a crop box over it, redraws on a background thread
 * about every 40 ms, and cuts out the part of the bitmap under the box. surfaceCreated stores the
 * surface size in static fields, then builds the Draw box and starts the loop. Each frame clears
 * to the background colour, draws the bitmap, refreshes the static bitmap bounds, and lets Draw
 * paint the box. Draw and IsInterceptionRect read these statics to place and clamp the box, so all
 * instances share them.
 */
package com.example.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.text.Draw;
import com.example.text.Tools;

public class MyImageView extends SurfaceView implements SurfaceHolder.Callback{
    private Bitmap bitmap;
    private int bg;
    /**
     * 屏幕的宽度
     */
    public static int ScreenWidth;
    /**
     * 屏幕的高度
     */
    public static int ScreenHeight; 
    /**
     * 设置是否在运行的标志符
     */
    public boolean isRun;
    /**
     * 框的宽度
     */
    private int width;
    /**
     * 高度高宽比
     */
    private float ratio;
    private Paint paint;
    private Draw draw;
    private SurfaceHolder holder;
    /**
     * Set each frame: true when the bitmap is wider, or taller, than the screen, which makes its
     * centred origin negative.
     */
    public static boolean isBWidthBig = false;
    public static boolean isBHeightBig = false;
    /**
     * Size and top-left screen position of the centred bitmap, rewritten on every frame drawn
     * while a bitmap is set.
     */
    public static int bitWidth;
    public static int bitHeight;
    public static int bitX ;
    public static int bitY;
    /**
     * bg is the colour that clears the surface; width and ratio give the crop box's starting width
     * and its height-to-width factor.
     */
    public MyImageView(Context context,int bg,int width,float ratio){
        super(context);
        holder = getHolder();  
        holder.addCallback(this);  
        this.bg = bg;
        this.width = width;
        this.ratio = ratio;
    }
    /* 
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
        
    }
    /* 
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The screen size must be stored before Draw is built, because Draw's constructor centres
        // the box from ScreenWidth and ScreenHeight.
        ScreenWidth = getWidth();
        ScreenHeight = getHeight();
        draw = new Draw(width,ratio);
        isRun=true;
        new Thread(drawLoop).start();
    }
    public void setImagebitmap(Bitmap b){
        this.bitmap = b;
    }
    /**
     * 在相应的位置画图片
     * @param bitmap
     * @param c
     * @param paint
     */
    private void DrawBitmap(Bitmap bitmap,Canvas c,Paint paint){            
            c.drawBitmap(bitmap, initX(bitmap.getWidth()), initY(bitmap.getHeight()), paint);              
    }
    /**
     * 把图片画在屏幕中心 初始化X
     * @param width
     * @return
     */
    private int initX(int width){
        // Uses integer halving; e.g. ScreenWidth 1080 and width 1200 give 540 - 600 = -60, which
        // marks the bitmap as wider than the screen.
        return ScreenWidth / 2 -  width / 2;
    }
    /**
     * 把图片画在屏幕中心 初始化Y
     * @param height
     * @return
     */
    private int initY(int height){
        return ScreenHeight / 2 - height / 2;
    }
    /* 
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag ends the draw loop after its current frame.
        isRun = false;
        
    }
    Runnable drawLoop = new Runnable() {
        
        @Override
        public void run() {
            Paint paint = new Paint();
            while(isRun){
                long startTime = System.currentTimeMillis();                    
                // lockCanvas returns null when no surface is available; onDraw skips a null
                // canvas, and only a non-null one is posted.
                Canvas c = holder.lockCanvas();                     
                onDraw(c, paint);
                if(c != null){
                    holder.unlockCanvasAndPost(c);
                    }
                long endTime = System.currentTimeMillis();                      
                // Pads each frame to 40 ms, roughly 25 frames a second; a 15 ms frame sleeps 25
                // ms, and slower frames do not sleep.
                if(endTime-startTime < 40){
                    try {
                        Thread.sleep(40 - (endTime-startTime));                         
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private void onDraw(Canvas c,Paint p){
        // Nothing is drawn until setImagebitmap has supplied a bitmap.
        if(bitmap != null&&c != null&&p != null){
            p.setColor(bg);
            c.drawRect(0, 0, getWidth(), getHeight(), p);
            DrawBitmap(bitmap,c,paint);//先画出背景图
            bitWidth = bitmap.getWidth();
            bitHeight = bitmap.getHeight();
            bitX = initX(bitWidth);
            bitY = initY(bitHeight);
            isBWidthBig = bitX < 0;//屏幕没有背景图的宽
            isBHeightBig = bitY < 0;//屏幕没有背景图的高
            draw.onDraw(c, p);                              
        }
                
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is passed to the crop box and consumed; draw exists only once surfaceCreated
        // has run.
        draw.onTouchEvent(event);
        return true;
    }
    public Bitmap cutBitmap(){
        Rect r = draw.getRect();
        // Maps the box from screen to bitmap coordinates; the expression reduces to r.left - bitX,
        // so bitX 50 and r.left 120 start the cut at column 70.
        int left = bitWidth - (bitX + bitWidth - r.left);
        int top = bitHeight - (bitY + bitHeight - r.top);
        int right = left + r.width();
        int bottom = top + r.height();
        Rect rect = new Rect(left, top, right, bottom);
        return Tools.cutBitmap(this.bitmap, rect ,Bitmap.Config.ARGB_8888);
    }
}

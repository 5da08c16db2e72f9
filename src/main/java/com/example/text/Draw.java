/*
 * Holds a crop box of fixed aspect ratio, lets the user drag it whole or resize it from four
 * corner handles, and draws it with a thirds grid. Touch down picks a drag mode, each move applies
 * the delta since the previous event, and touch up clears the mode. Corner drags use only the
 * horizontal delta, derive height as width times ratio, clamp to the picture bounds MyImageView
 * publishes and keep a minimum width. Whole-box moves go to IsInterceptionRect.
 */
package com.example.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.example.View.IsInterceptionRect;
import com.example.View.MyImageView;

public class Draw {
    /**
     * 点击时获得的x 
     */
    private int x;
    /**
     * 点击时获得Y
     */
    private int y;
    /**
     * 左上角的X
     */
    public int LeftUpX;
    /**
     * 左上角Y
     */
    public int LeftUpY;
    /**
     * 右下角X
     */
    public int RightDownX;
    /**
     * 右下角Y
     */
    public int RightDownY;
    /**
     * 是否截取的标志
     */
    private boolean isInterception = true;
    /**
     * dragMode is -1 while no drag is active, and move events then change nothing.
     */
    private static final int MOVE = 0;
    private static final int LEFTUP_MOVE = 1;
    private static final int LEFTDOWN_MOVE = 2;
    private static final int RIGHTUP_MOVE = 3;
    private static final int RIGHTDOWN_MOVE = 4;
    private int dragMode = -1;
    /**
     * Corner points as {x, y}; init and IsInterceptionRect.move keep them in step with the edge
     * fields, and the resize methods also edit them as scratch values.
     */
    public int[] LeftUp;
    public int[] LeftDown;
    public int[] RightUp;
    public int[] RightDown;
    /**
     * Radius of the drawn handle circles; radius * 6 = 60 is also the smallest width a resize
     * allows.
     */
    private int radius = 10;
    /**
     * 选择点的半径
     */
    private int mRadius = 25;
    /**
     * 一个框的颜色
     */
    private Paint[] p = new Paint[4];
    /**
     * 框的宽度
     */
    public int width;
    /**
     * 框的高度
     */
    public int height; 
    /**
     * 长宽比
     */
    private float ratio;
    /**
     * 矩形拦截
     */
    public IsInterceptionRect rect;
    /**
     * Centres the box on the screen, so the screen size must be set first; height is width * Ratio
     * truncated, e.g. width 300 and ratio 0.75 give 225.
     */
    public Draw(int width,float Ratio){
        for(int i = 0;i < p.length;i++){
            p[i] = new Paint();
            p[i].setColor(Color.WHITE);
        }
        this.width = width;
        this.height =(int)(width * Ratio);
        this.ratio = Ratio;
        LeftUpX = (MyImageView.ScreenWidth - width) / 2;
        LeftUpY = (MyImageView.ScreenHeight - height) / 2;      
        init(LeftUpX, LeftUpY, width,height);
        rect = new IsInterceptionRect(this);
    }

    private void init(int x,int y,int width,int height){
        RightDownX = x+width;
        RightDownY = y+height;
        LeftUpX =x;
        LeftUpY = y;
        LeftUp = new int[]{x,y};
        LeftDown = new int[]{x,y + height};
        RightUp = new int[]{RightDownX ,RightDownY - height };
        RightDown = new int[]{RightDownX,RightDownY};
    }
    
    public Rect getRect(){
        return new Rect(LeftUpX, LeftUpY, RightDownX, RightDownY);
    }
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            if(isInterception){
                x = (int) event.getX();
                y = (int) event.getY();
                // Handles are tested in a fixed order and the first hit wins, each as a 1x1 touch
                // box against an mRadius*2 square anchored at the corner; the body comes last, so
                // a touch on a handle resizes rather than moves.
                if(Tools.collides(x,y,1,1, LeftUp[0], LeftUp[1], mRadius * 2, mRadius * 2)){
                    dragMode = LEFTUP_MOVE;
                    p[0].setColor(Color.GREEN);
                }else if(Tools.collides(x,y,1,1, LeftDown[0], LeftDown[1], mRadius * 2, mRadius * 2)){
                    dragMode = LEFTDOWN_MOVE;
                    p[1].setColor(Color.GREEN);
                }else if(Tools.collides(x,y,1,1, RightUp[0], RightUp[1], mRadius * 2, mRadius * 2)){
                    dragMode = RIGHTUP_MOVE;
                    p[2].setColor(Color.GREEN);
                }else if(Tools.collides(x,y,1,1, RightDown[0], RightDown[1], mRadius * 2, mRadius * 2)){
                    dragMode = RIGHTDOWN_MOVE;
                    p[3].setColor(Color.GREEN);
                }else if(Tools.collides(x, y, 1, 1, LeftUpX, LeftUpY, width, height)){
                    dragMode = MOVE;
                }
            }
            break;
        // x and y are updated after each move, so only the change since the last event is applied.
        case MotionEvent.ACTION_MOVE:
            int xx = (int) event.getX();
            int yy = (int) event.getY();
            switch(dragMode){
            case MOVE:
                rect.move(xx - x, yy - y);
                break;
            // Corner drags pass only the horizontal delta; the vertical size follows from the
            // ratio.
            case LEFTUP_MOVE:
                leftUpMove(xx - x);
                break;
            case LEFTDOWN_MOVE:
                leftDownMove(xx - x);
                break;
            case RIGHTUP_MOVE:
                rightUpMove(xx - x);
                break;
            case RIGHTDOWN_MOVE:
                rightDownMove(xx - x);
                break;
            }
            x = xx;
            y = yy;
            break;
        case MotionEvent.ACTION_UP:
            switch(dragMode){
            case LEFTUP_MOVE:
                p[0].setColor(Color.WHITE);
                break;
            case LEFTDOWN_MOVE:
                p[1].setColor(Color.WHITE);
                break;
            case RIGHTUP_MOVE:
                p[2].setColor(Color.WHITE);
                break;
            case RIGHTDOWN_MOVE:
                p[3].setColor(Color.WHITE);
                break;
             
            }
            dragMode = -1;
            break;
        }
        return true;
    }
    public void onDraw(Canvas c,Paint p) {
        if(isInterception){
            // Restyles the caller's paint; the handle circles use the field paints this.p, which
            // are green while held.
            p.setColor(Color.WHITE);
            p.setStrokeWidth(4);
            p.setStyle(Paint.Style.STROKE);
            c.drawRect(new Rect(LeftUpX, LeftUpY, RightDownX, RightDownY),p);
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.FILL);
            // Grid lines sit at integer thirds, e.g. width 200 puts them 66 and 132 px from the
            // left edge.
            int ww = width / 3;
            int hh = height / 3;
            c.drawLine(LeftUpX + ww, LeftUpY, LeftUpX + ww, RightDownY, p);
            c.drawLine(LeftUpX + ww * 2, LeftUpY, LeftUpX + ww * 2, RightDownY, p);
            c.drawLine(LeftUpX, LeftUpY + hh, RightDownX, LeftUpY + hh, p);
            c.drawLine(LeftUpX, LeftUpY + hh * 2, RightDownX, LeftUpY + hh * 2, p);
            c.drawCircle(LeftUp[0], LeftUp[1], radius, this.p[0]);
            c.drawCircle(LeftDown[0], LeftDown[1], radius, this.p[1]);
            c.drawCircle(RightUp[0], RightUp[1], radius, this.p[2]);
            c.drawCircle(RightDown[0], RightDown[1], radius, this.p[3]);
        }
    }
    /**
     * 左上的移动
     * @param x
     */
    private void leftUpMove(int x){
        // The same delta moves the corner diagonally while RightDown stays fixed.
        LeftUp[0] = LeftUp[0] + x;
        LeftUp[1] = LeftUp[1] + x;
        // Growing past the picture top pins the height and derives the width; e.g. ratio 0.5,
        // RightDown (300,200), LeftUp (100,100), delta -20 gives (80,80), and with bitY 90 the
        // height becomes 110, the width 220 and LeftUp (80,90).
        if(LeftUp[1] < MyImageView.bitY && x < 0){//左上角的Y小于图片的Y
            LeftUp[1] = MyImageView.bitY;
            this.height = RightDown[1] - LeftUp[1];
            width = (int) (height/ratio);
            LeftUp[0] = RightDown[0] - width;
        }else{
            if(LeftUp[0] < MyImageView.bitX&&x < 0){
                LeftUp[0] = MyImageView.bitX;
            }
            width = RightDown[0] - LeftUp[0];
            height = (int) (width*ratio);
            LeftUp[1] = RightDown[1] - height;
        }
        // Below the minimum, width 60 is restored around the fixed opposite corner.
        if(width < radius * 6){
            width = radius * 6;
            height = (int) (width*ratio);
            LeftUp[0] = RightDown[0] - width;
            LeftUp[1] = RightDown[1] - height;
        }
        init(LeftUp[0], LeftUp[1], width,height);
    }
    /**
     * 左下的移动
     * @param x
     */
    private void leftDownMove(int x){
        // RightUp stays fixed; the width follows from the dragged x, and a bottom edge past the
        // picture while growing pins the height instead.
        LeftDown[0] = LeftDown[0]+ x;
        if(LeftDown[0] < MyImageView.bitX && x < 0){
            LeftDown[0] = MyImageView.bitX;
        }
        width = RightUp[0] - LeftDown[0]; 
        height = (int) (width * ratio);
        LeftDown[1] = RightUp[1] + height;
        if(LeftDown[1] > MyImageView.bitY + MyImageView.bitHeight&&x < 0){
            LeftDown[1] = MyImageView.bitY + MyImageView.bitHeight;
            height = LeftDown[1]  - RightUp[1];
            width = (int) (height / ratio);
        }
        if(width < radius*6){
            width = radius * 6;
            height = (int)(width * ratio);
        }
        // The left edge is recomputed from RightUp, so the right edge stays put after any clamp or
        // minimum.
        init(RightUp[0] - width, RightUp[1], width,height);
        
    }
    /**
     * 右上角的移动
     * @param x
     */
    public void rightUpMove(int x){
        // LeftDown stays fixed; the right edge is clamped to the picture when growing, and the top
        // follows from the ratio unless it passes the picture top.
        RightUp[0] = RightUp[0] + x;
        if(RightUp[0] > MyImageView.bitX + MyImageView.bitWidth&&x > 0){
            RightUp[0] = MyImageView.bitX + MyImageView.bitWidth;//右上的x大于图片的x到图片的宽度
        }
        width = RightUp[0]-LeftDown[0]; 
        height = (int)(width * ratio);
        RightUp[1] = LeftDown[1] - height;//使其比例不变Y值
        if(RightUp[1] < MyImageView.bitY && x > 0){
            RightUp[1] = MyImageView.bitY;
            height = LeftDown[1]  - RightUp[1];
            width = (int) (height / ratio);
        }
        if(width < radius*6){
            width = radius * 6;
            height = (int)(width * ratio);
        }
        init(LeftDown[0], LeftDown[1] - height, width,height);
    }
    /**
     * 右下角的移动
     * @param x
     */
    public void rightDownMove(int x){
        // LeftUp stays fixed; the right and bottom edges grow only up to the picture's edges, and
        // the bottom clamp recomputes width from height.
        RightDown[0] = RightDown[0] + x;
        if(RightDown[0] > MyImageView.bitX + MyImageView.bitWidth&&x > 0){
            RightDown[0] = MyImageView.bitX + MyImageView.bitWidth;
        }
        width = RightDown[0]-LeftUp[0]; 
        height = (int)(width * ratio);
        RightDown[1] = LeftUp[1] + height;
        if(RightDown[1] > MyImageView.bitY + MyImageView.bitHeight&&x > 0){
            RightDown[1] = MyImageView.bitY + MyImageView.bitHeight;
            height = RightDown[1] - LeftUp[1];
            width = (int) (height / ratio);
        }
        if(width < radius*6){
            width = radius * 6;
            height = (int)(width * ratio);
        }
        init(LeftUp[0], LeftUp[1], width,height);
    }
}

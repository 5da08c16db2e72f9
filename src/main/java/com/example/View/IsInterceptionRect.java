/*
 * Moves the crop box held in a Draw by a touch delta and keeps it inside the picture, using the
 * static picture and screen bounds published by MyImageView. After moving, it rebuilds the four
 * corner arrays that Draw uses for drawing and hit tests.
 */
package com.example.View;

import com.example.text.Draw;

public class IsInterceptionRect {
    private Draw draw;
    public IsInterceptionRect(Draw draw) {
        this.draw = draw;
    }
    /**
     * Each axis moves only while the box is smaller than the picture on that axis, and the later
     * clamps apply only then too, so an oversized box stays where it is.
     */
    public void move(int x,int y){
        if(draw.height < MyImageView.bitHeight){//修正y
            draw.LeftUpY += y;
            draw.RightDownY += y;
        }
        if(draw.width < MyImageView.bitWidth){//修正x
            draw.LeftUpX+=x;
            draw.RightDownX+=x;
        }
        // When the picture fits on screen, the box is held inside the picture's edges; e.g. bitX
        // 100, bitWidth 400, box width 100: LeftUpX 110 moved by -30 gives 80, reset to 100, with
        // RightDownX 200.
        if(!MyImageView.isBWidthBig){//图片的宽度没有大于屏幕的宽度
            if(compare(MyImageView.bitX, draw.LeftUpX)&&draw.width<MyImageView.bitWidth){
                draw.LeftUpX = MyImageView.bitX;
                draw.RightDownX = draw.LeftUpX + draw.width;
            }
            if(compare(draw.RightDownX, MyImageView.bitX+MyImageView.bitWidth)&&draw.width<MyImageView.bitWidth){
                draw.RightDownX = MyImageView.bitX + MyImageView.bitWidth;
                draw.LeftUpX = draw.RightDownX - draw.width;
            }
        }else{
            // A picture wider than the screen has edges off screen, so the box is held between 0
            // and ScreenWidth instead.
            if(compare(0, draw.LeftUpX)&&draw.width<MyImageView.bitWidth){
                draw.LeftUpX = 0;
                draw.RightDownX = draw.LeftUpX + draw.width;
            }
            if(compare(draw.RightDownX,MyImageView.ScreenWidth)&&draw.width<MyImageView.bitWidth ){
                draw.RightDownX = MyImageView.ScreenWidth;
                draw.LeftUpX = draw.RightDownX - draw.width;
            }
        }//图片的宽度大于屏幕的宽度 使用屏幕的边界    
        // The same clamps for the vertical axis, against bitY and bitHeight or against 0 and
        // ScreenHeight.
        if(!MyImageView.isBHeightBig){    
            if(compare(MyImageView.bitY, draw.LeftUpY)&&draw.height < MyImageView.bitHeight){
                draw.LeftUpY = MyImageView.bitY;
                draw.RightDownY = draw.LeftUpY + draw.height;
            }
            if(compare(draw.RightDownY, MyImageView.bitY+MyImageView.bitHeight)&&draw.height < MyImageView.bitHeight){
                draw.RightDownY = MyImageView.bitY + MyImageView.bitHeight;
                draw.LeftUpY = draw.RightDownY - draw.height;
            }
        }else{  
            if(compare(0, draw.LeftUpY)&&draw.height < MyImageView.bitHeight){
                draw.LeftUpY = 0;
                draw.RightDownY = draw.LeftUpY + draw.height;                       
            }
            if(compare(draw.RightDownY,MyImageView.ScreenHeight)&&draw.height < MyImageView.bitHeight ){
                draw.RightDownY = MyImageView.ScreenHeight;
                draw.LeftUpY = draw.RightDownY - draw.height;           
            }
        }
        // The arrays are replaced, not edited, so they match the moved edges.
        draw.LeftUp = new int[]{draw.LeftUpX,draw.LeftUpY};
        draw.LeftDown = new int[]{draw.LeftUpX,draw.LeftUpY + draw.height };
        draw.RightUp = new int[]{draw.RightDownX , draw.RightDownY - draw.height};
        draw.RightDown = new int[]{draw.RightDownX,draw.RightDownY};
    }
    /**
     * A strict greater-than test; equal values give false.
     */
    private boolean compare(int x,int y){
        boolean b = false;
        if(x > y){
            b = true;
        }
        return b;
    }
}

/*
 * Shows a purchase screen for a book passed in the launching Intent and routes the user to
 * ordering, checkout, membership or shopping-cart screens. onCreate must run init, initView and
 * setInfo in that order: init reads the book and a type code and inflates the layout, initView
 * binds and reveals the e-book panel, the paper-book panel or both, and setInfo fills them with
 * prices. Adding to the cart runs as a ThreadWithProgressDialog task whose result is read back in
 * OnTaskDone. onResume hides the membership upsell layouts for user level "3", and a matching
 * result from the order form closes this screen.
 */
package com.pelmevo.yiqidu.Pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.JiaV.JiaVActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

/***
 *  购买图书
 */
@SuppressLint("ResourceAsColor")
public class BuyingBooksActivity extends BaseActivity {


    /**
     * Deserialized from the "Book" extra; setInfo and every click handler dereference it, so the
     * launching Intent must carry it.
     */
    private BooksResult.Book book;
    private ThreadWithProgressDialog myPDT;
    private LinearLayout layoutAddV, layoutAddVe;

    /**
     * -1 means unset, 0 is e-book only, 1 is paper only, 2 is both; when the caller passes no
     * "type" extra, init derives it from the book's flags.
     */
    private int type=-1;
    /**
     * Request code sent by onClickEPayment and matched in onActivityResult.
     */
    private int BUYINGBOOKSCODE=888;
    private ImageView imgTtitle,imgStar;
    private TextView textBookTitle,textComment,textEditor,textOrganization,textDate,textInfo;
    /**
     * Only the group for the current type gets bound, by initEbookView or initbookView, so views
     * for the other edition stay null.
     */
    private TextView textPricel,textDiscountPricel,textEPricel,textEDiscountPricel,textMemberPrice,textEMemberPrice;
    private TextView textETotalPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first because it sets the content layout and type that initView's
        // findViewById calls and switch depend on.
        init();
        initView();
        setInfo(book);
    }

    private void init() {
        type=getIntent().getIntExtra("type",-1);
        book = (BooksResult.Book) getIntent().getSerializableExtra("Book");
        setTitleText("书籍购买");
        setLeftTopBackground(R.drawable.nav_back_btn_selector);
        getLeftTopTv().setTextSize(0);
        setContentXml(R.layout.buyingbooks);
        myPDT = new ThreadWithProgressDialog();
        // Later checks overwrite earlier ones: with isebook=1 and ispbook=1, type becomes 0, then
        // 1, then 2. If neither flag is 1, type stays -1 and no price panel is bound or shown.
        if (type==-1){
            if (book.getIsebook() == 1)type=0;
            if (book.getIspbook() == 1)type=1;
            if ((book.getIsebook() == 1) && (book.getIspbook() == 1))type=2;
        }

    }


    private void initView() {
        imgTtitle=(ImageView)findViewById(R.id.Img_BuyingBookTitle);
        imgStar=(ImageView)findViewById(R.id.Img_BuyingStar);

        textBookTitle=(TextView)findViewById(R.id.TV_BuyingBookTitle);
        textComment=(TextView)findViewById(R.id.TV_BuyingBookComment);
        textEditor=(TextView)findViewById(R.id.TV_BuyingBookEditor);
        textOrganization=(TextView)findViewById(R.id.TV_BuyingBookOrganization);

        layoutAddV=(LinearLayout)findViewById(R.id.Layout_BuyingBookAddV);
        textDate=(TextView)findViewById(R.id.TV_BuyingBookDate);
        layoutAddVe=(LinearLayout)findViewById(R.id.Layout_BuyingEBookMemberPrice);
        textInfo=(TextView)findViewById(R.id.Tv_BuyingBookInfo);

        // Type 0 reveals the e-book total-price row, while type 2 reveals the paper-book
        // total-price row instead; any other value leaves every panel hidden.
        switch (type){
            case 0:
                findViewById(R.id.Layout_BuyingEBookTotalPrice).setVisibility(View.VISIBLE);
                findViewById(R.id.Layout_BuyingEBook).setVisibility(View.VISIBLE);
                initEbookView();
                break;
            case 1:
                textInfo.setText("(纸质版)");
                findViewById(R.id.Layout_BuyingBook).setVisibility(View.VISIBLE);
                initbookView();
                break;
            case 2:
                initEbookView();
                initbookView();
                findViewById(R.id.Layout_BuyingEBook).setVisibility(View.VISIBLE);
                findViewById(R.id.Layout_BuyingEBookInfo).setVisibility(View.VISIBLE);
                findViewById(R.id.Layout_BuyingBook).setVisibility(View.VISIBLE);
                findViewById(R.id.Layout_BuyingBookTotalPrice).setVisibility(View.VISIBLE);
                break;
        }


    }

    private void initEbookView() {
        textEPricel=(TextView)findViewById(R.id.TV_BuyingEBookPrice);
        textEDiscountPricel=(TextView)findViewById(R.id.TV_BuyingEBookDiscountPrice);
        textEMemberPrice=(TextView)findViewById(R.id.TV_BuyingEBookMemberPrice);
        textETotalPrice=(TextView)findViewById(R.id.TV_BuyingEBookTotalPrice);

    }



    private void initbookView() {
        textPricel=(TextView)findViewById(R.id.TV_BuyingBookPrice);
        textDiscountPricel=(TextView)findViewById(R.id.TV_BuyingBookDiscountPrice);
        textMemberPrice=(TextView)findViewById(R.id.TV_BuyingBookMemberPrice);

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a JiaVActivity already in the task by clearing the activities
     * above it, rather than stacking a new one.
     */
    public void onClickBookAddMemberPrice(View view) {
        Intent intent = new Intent(this, JiaVActivity.class);
        intent.putExtra("switch_jiav", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Launched for result so that onActivityResult can close this screen once the order form
     * reports completion; unlike paper purchase, no stock check is made here.
     */
    public void onClickEPayment(View view) {
        Intent intent=new Intent(this,OrderFormActivity.class);
        intent.putExtra("Book", book);

        startActivityForResult(intent,BUYINGBOOKSCODE);
    }

    /**
     * A paper purchase goes ahead only when stock is above zero; zero or a negative count shows a
     * centered toast for 1000 ms instead.
     */
    public void onClickPayment(View view) {

        //判断书籍库存
        if (book.getStock() > 0) {
            Intent intent = new Intent(this, BuyBookActivity.class);
            intent.putExtra("Book", book);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            CustomApp.app.customToast(Gravity.CENTER, 1000, "抱歉，此书暂时无货");
        }


    }

    public void onClickShoppingCart(View view) {
        // Shows the is_loading dialog while RefeshData adds the book to the cart.
        myPDT.Run(this, new RefeshData(), R.string.is_loading);

    }

    public void onClickEBookInfo(View view) {
        Log.d("devlog","onClickEBookInfo");

    }

    /**
     * Writes prices only for types 0, 1 and 2, each using the views bound for that type, so a type
     * of -1 fills just the common book details.
     */
    private void setInfo(BooksResult.Book book){
        CustomApp.IMAGE_CACHE.get("http://library.example/"+book.getBpage_address(),imgTtitle);
        BookDetailsActivity.resetScore(imgStar, book.getScore());
        textBookTitle.setText(book.getBname());
        textComment.setText(book.getComment_count()+" 条评论");
        textEditor.setText("主编:  "+book.getAuthor());
        textOrganization.setText("出版机构:  "+book.getPublishers());
        // Published is parsed as a long, so a non-numeric value throws NumberFormatException here.
        textDate.setText("出版时间:  "+UtilMethod.secondToString("yyyy年MM月dd日",Long.parseLong(book.getPublished())));

        // The stored level picks which price row turns orange: 1 the list price, 2 the discount
        // price, 3 the member price; any other number highlights nothing, and a non-numeric level
        // throws.
        int level = Integer.parseInt(CustomApp.app.getUserLevel());
        if (type==0) {

            textEPricel.setText("￥" + book.getEb_listprice());
            textEDiscountPricel.setText("￥" + book.getEb_disprice());
            textEMemberPrice.setText("￥" + book.getEb_mebprice());
            // Only the e-book-only layout shows a total, computed by Info.getMoney with argument
            // 1.
            textETotalPrice.setText("￥" + Info.getMoney(book, 1));

            switch (level) {
                case 1:
                    textEPricel.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 2:
                    textEDiscountPricel.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 3:
                    textEMemberPrice.setTextColor(getResources().getColor(R.color.orange));
                    break;

            }

        }
        if (type==1){

            textPricel.setText("￥" + book.getPb_listprice());
            textDiscountPricel.setText("￥" + book.getPb_disprice());
            textMemberPrice.setText("￥" + book.getPb_mebprice());

            switch (level) {
                case 1:
                    textPricel.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 2:
                    textDiscountPricel.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 3:
                    textMemberPrice.setTextColor(getResources().getColor(R.color.orange));
                    break;
            }
        }

        /**如果是都是*/
        if (type==2){

            //电子版的价格控住
            textEPricel.setText("￥" + book.getEb_listprice());
            textEDiscountPricel.setText("￥" + book.getEb_disprice());
            textEMemberPrice.setText("￥" + book.getEb_mebprice());

            //书的价格控件变化
            textPricel.setText("￥" + book.getPb_listprice());
            textDiscountPricel.setText("￥" + book.getPb_disprice());
            textMemberPrice.setText("￥" + book.getPb_mebprice());
            //支付按钮显示变化

            Button payBtn=(Button)findViewById(R.id.Btn_BuyingBookPay);
            // With both editions shown, the shared pay button is relabelled so that it names the
            // paper edition.
            payBtn.setText("购买纸质版");


            // The same level tier is highlighted in both the e-book and the paper rows.
            switch (level) {
                case 1:
                    textEPricel.setTextColor(getResources().getColor(R.color.orange));
                    textPricel.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 2:
                    textEDiscountPricel.setTextColor(getResources().getColor(R.color.orange));
                    textDiscountPricel.setTextColor(getResources().getColor(R.color.orange));

                    break;
                case 3:
                    textEMemberPrice.setTextColor(getResources().getColor(R.color.orange));
                    textMemberPrice.setTextColor(getResources().getColor(R.color.orange));
                    break;
            }



        }



    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the order form's ORDERFORMCODE result for this request closes the screen; any other
        // result keeps it open.
        if (requestCode==BUYINGBOOKSCODE&&resultCode== OrderFormActivity.ORDERFORMCODE){
            this.finish();
        }

    }

    //当此阶级退出到前台的时候
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, so a level change made in the membership screen
        // takes effect here. The null checks are needed because only the member-price view for the
        // current type was bound; the bound ones are right-aligned with 25 dp right padding once
        // the upsell rows are gone.
        if (CustomApp.app.getUserLevel().equals("3")) {

            layoutAddV.setVisibility(View.GONE);
            layoutAddVe.setVisibility(View.GONE);

            if (textMemberPrice != null) {
                textMemberPrice.setGravity(Gravity.RIGHT);
                textMemberPrice.setPadding(0, 0, Tools.dip2px(this, 25), 0);
            }
            if (textEMemberPrice != null) {
                textEMemberPrice.setGravity(Gravity.RIGHT);
                textEMemberPrice.setPadding(0, 0, Tools.dip2px(this, 25), 0);
            }

        }



    }


    /**
     * Background task used by onClickShoppingCart; TaskMain stores the server reply in returnValue
     * and OnTaskDone reads it.
     */
    class RefeshData implements ThreadWithProgressDialogTask {
        private ReadingInterface.ReturnValue returnValue;


        @Override
        public boolean TaskMain() {
            // Sends the logged-in member card, token and book id along with the string "1".
            returnValue = CustomApp.app.readInterface.addShoppingCart(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(),
                    book.getBid(), "1");
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            return false;
        }

        @Override
        public boolean OnTaskDone() {
            // An empty reply does nothing; a success status opens the cart and shows a
            // confirmation toast, and any other status shows the server's error text for 1000 ms.
            if (Tools.hasValue(returnValue)) {
                if (Info.isStatus(returnValue.getStatus())) {
                    Log.d("devlog", returnValue.getResults());
                    Intent intent = new Intent(BuyingBooksActivity.this, ShoppingCartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    CustomApp.app.customToast(Gravity.CENTER, 1000, "已成功加入到购物车");


                } else {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
                }
            }

            return true;
        }
    }


}

/*
 * Loads the signed-in member's cart, lists it, keeps a running total, and sends quantity changes
 * and deletions to the server. Each request is a RefeshData task run through myPDT: TaskMain makes
 * the call chosen by its type, and OnTaskDone applies the answer to results, the adapter and the
 * price text. The adapter reports quantity deltas through totalPrices and a pending delete through
 * removeIndex, which onListItemSelected reads after the confirm dialog. Checkout hands results to
 * DistributionInfoActivity through CustomApp.app, and the cart reloads when that screen returns
 * its CODE.
 */
package com.pelmevo.yiqidu.Pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.ShoppingCartResult;

import eu.inmite.android.lib.dialogs.IFavoriteCharacterDialogListener;

import java.util.List;

/**
 * **************************************************************************
 * <p/>
 * 功能描述:购物车
 * <p/>
 * **************************************************************************
 */
public class ShoppingCartActivity extends BaseActivity implements IFavoriteCharacterDialogListener{
    private ThreadWithProgressDialog myPDT;
    private ListView listView;
    /**
     * Total shown in textPrice; setPrice rebuilds it from scratch after each change, in float
     * arithmetic.
     */
    private float price = 0;
    private ShoppingCartListAdapter adapter;
    /**
     * Cart lines from the last successful load. The adapter holds this same list object, so
     * removals here appear after notifyDataSetChanged. It is null before the first load and after
     * an empty one.
     */
    private List<ShoppingCartResult.ShoppingCart> results;
    private TextView textPrice;
    private View layoutShopping;
    private View include;
    /**
     * Request code for the checkout screen, matched again in onActivityResult.
     */
    private final int Code = 777;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under this name and removed under the same name in onDestroy.
        CustomApp.addActivity("ShoppingCartActivity", this);
        init();
        initView();
        // The no-argument RefeshData is the load task (type 0).
        myPDT.Run(this, new RefeshData(), R.string.is_loading);
    }

    private void init() {
        setTitleText("购物车");
        setLeftTopBackground(R.drawable.nav_back_btn_selector);
        getLeftTopTv().setTextSize(0);
        setContentXml(R.layout.shoppingcart);
        myPDT = new ThreadWithProgressDialog();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.List_ShoppingCart);
        textPrice = (TextView) findViewById(R.id.TV_ShoppingCartTotalPrice);
        layoutShopping = (LinearLayout) findViewById(R.id.Layout_ShoppingCart);
        include = findViewById(R.id.Include_ShoppingCart);
    }

    public void payment(View view) {
        // Checkout proceeds only with at least one line; CustomApp.app.results is given the same
        // list reference.
        if (results != null && results.size() > 0) {
            CustomApp.app.results = results;
            Intent it = new Intent(this, DistributionInfoActivity.class);
            startActivityForResult(it, Code);
        } else {
            CustomApp.app.customToast(Gravity.CENTER, 1000, "请添加商品");
        }
    }

    @Override
    public void onListItemSelected(String value, int number) {
        // Number 0 confirms the delete, because the adapter lists the confirm choice first. The
        // index comes from adapter.removeIndex, which was set when the trash icon was tapped.
        if(number == 0){
            myPDT.Run(this, new RefeshData(adapter.removeIndex), R.string.Delete);
        }
    }


    /**
     * Sums unit price times quantity over all lines, then adds a flat 10 when the total item count
     * is 5 or less. Example: 20.0 × 2 plus 15.5 × 1 gives 55.5 with count 3, so price becomes
     * 65.5. At count 6 the 10 is not added, and an empty list gives 10.
     */
    private void setPrice(List<ShoppingCartResult.ShoppingCart> result) {
        price = 0;
        int count = 0;
        for (ShoppingCartResult.ShoppingCart cartText : result) {
            BooksResult.Book b = cartText.getBookinfo();
            float money = Info.getMoney(b, 0);
            price = price + (money * cartText.getOr_count());
            count = count + cartText.getOr_count();
        }
        if (count <= 5) {
            price = price + 10;
        }
    }

    /**
     * One task per request: type 0 loads the cart, type 1 deletes the line at index, and type 2
     * sets a line's quantity. The constructor picks the type. TaskMain may switch type 2 to 0 so
     * that OnTaskDone takes the reload path.
     */
    class RefeshData implements ThreadWithProgressDialogTask {
        private int type = 0;
        private int index = 0;
        private int number;
        ShoppingCartResult cartResult;
        ShoppingCartResult.ShoppingCart shoppingCart;
        ReadingInterface.ReturnValue returnValue;

        public RefeshData() {
        }

        public RefeshData(int index) {
            this.type = 1;
            this.index = index;
        }

        public RefeshData(int number, ShoppingCartResult.ShoppingCart shoppingCart) {
            this.type = 2;
            // Callers pass a change, not a count, so number becomes the new absolute quantity. For
            // example, a line at 3 with a change of -1 stores 2.
            this.number = number + shoppingCart.getOr_count();
            this.shoppingCart = shoppingCart;
        }

        @Override
        public boolean TaskMain() {
            switch (type) {
                case 0:
                    cartResult = CustomApp.app.readInterface.getShoppingCart(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken());
                    break;
                case 1:
                    // Reads the scid from results at the index captured when the task was built.
                    returnValue = CustomApp.app.readInterface.delShoppingCartByID(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), results.get(index).getScid());
                    break;
                case 2:
                    // The new quantity is sent as a decimal string.
                    returnValue = CustomApp.app.readInterface.updateShoppingCart(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken(), shoppingCart.getScid(), number + "");
                    // When the server refuses the update, the cart is fetched again and type
                    // becomes 0. The list is then redrawn from server data, and OnTaskDone shows
                    // returnValue's error. A null returnValue keeps type 2, and case 2 below then
                    // changes nothing.
                    if (returnValue != null && !Info.isStatus(returnValue.getStatus())) {
                        cartResult = CustomApp.app.readInterface.getShoppingCart(CustomApp.app.getLoginMemcard(), CustomApp.app.getLoginToken());
                        type = 0;
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean OnTaskDismissed() {
            if (type == 0) {
                include.setVisibility(View.VISIBLE);
            }
            return true;
        }

        @Override
        public boolean OnTaskDone() {
            switch (type) {
                case 0:
                    // A missing result and an empty list both fall to the empty-cart branch below.
                    if (Tools.hasValue(cartResult) && cartResult.getResults().size() > 0) {
                        if (Info.isStatus(cartResult.getStatus())) {
                            results = cartResult.getResults();
                            // Each load builds a new adapter wired to this activity's totalPrices
                            // callback.
                            adapter = new ShoppingCartListAdapter(ShoppingCartActivity.this,results, totalPrices);
                            listView.setAdapter(adapter);
                            setPrice(results);
                            textPrice.setText("￥" + Tools.formatMoney(price));
                            layoutShopping.setVisibility(View.VISIBLE);
                            // A load task built with no arguments leaves returnValue null, so this
                            // toast appears only when a refused quantity update fell through to
                            // the reload.
                            if (returnValue != null && !Info.isStatus(returnValue.getStatus())) {
                                CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
                            }
                        } else {
                            CustomApp.app.customToast(Gravity.CENTER, 1000, cartResult.getError());
                        }
                    } else {
                        // No lines now: the old ones can no longer be shown or checked out.
                        results = null;
                        layoutShopping.setVisibility(View.GONE);
                        include.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (Tools.hasValue(returnValue)) {
                        if (Info.isStatus(returnValue.getStatus())) {
                            // Removes from the same list the adapter holds, then recomputes the
                            // total. Emptying the list swaps the cart layout for the include view.
                            results.remove(index);
                            adapter.notifyDataSetChanged();
                            setPrice(results);
                            textPrice.setText("￥" + Tools.formatMoney(price));
                            if (results.size() == 0) {
                                layoutShopping.setVisibility(View.GONE);
                                include.setVisibility(View.VISIBLE);
                            }
                        } else {
                            CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
                        }
                    }
                    break;
                case 2:
                    if (Tools.hasValue(returnValue)) {
                        if (Info.isStatus(returnValue.getStatus())) {
                            // The local count changes only after the server accepts; the total and
                            // the row are then redrawn from it.
                            shoppingCart.setOr_count(number);
                            setPrice(results);
                            textPrice.setText("￥" + Tools.formatMoney(price));
                            adapter.notifyDataSetChanged();
                        } else {
                            CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
                        }
                    }
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        CustomApp.removeActivity("ShoppingCartActivity");
    }

    /**
     * Receives a quantity change from the adapter as a delta for one row; results.get(index)
     * supplies the line whose current count RefeshData adds to it.
     */
    TotalPrices totalPrices = new TotalPrices() {
        @Override
        public void change(int index, int number) {
            myPDT.Run(ShoppingCartActivity.this, new RefeshData(number, results.get(index)), R.string.is_loading);
        }
    };

    interface TotalPrices {
        void change(int index, int number);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from checkout carrying DistributionInfoActivity.CODE triggers a reload;
        // any other result leaves the cart as shown.
        if(requestCode == Code && resultCode == DistributionInfoActivity.CODE){
            myPDT.Run(this, new RefeshData(), R.string.is_loading);
        }
    }
}

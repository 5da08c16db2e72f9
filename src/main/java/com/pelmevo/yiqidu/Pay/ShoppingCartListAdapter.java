/*
 * Binds each cart line to a row showing title, editor, unit price, quantity and cover, and turns
 * taps into cart actions. Quantity changes go back to ShoppingCartActivity as deltas through
 * totalPrices. Minus and plus send -1 and +1 within 1 to 999, and the quantity dialog sends the
 * chosen count minus the current one. The trash icon records removeIndex and opens a two-choice
 * confirm dialog, which the activity handles.
 */
package com.pelmevo.yiqidu.Pay;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.View.ShopDialog;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.ShoppingCartResult;

import eu.inmite.android.lib.dialogs.FavoriteCharacterDialogFragment;

import java.util.List;

public class ShoppingCartListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Same list object as the activity's results, so its removals show on notifyDataSetChanged; a
     * null list gives zero rows.
     */
    private List<ShoppingCartResult.ShoppingCart> results;
    private ShoppingCartActivity.TotalPrices totalPrices;
    private FragmentActivity context;
    /**
     * Position of the row whose trash icon was tapped last. The activity reads it when the delete
     * is confirmed, and each later tap overwrites it.
     */
    public int removeIndex = 0;

    public ShoppingCartListAdapter(FragmentActivity context,List<ShoppingCartResult.ShoppingCart> results, ShoppingCartActivity.TotalPrices totalPrices) {
        inflater = LayoutInflater.from(context);
        this.results = results;
        this.totalPrices = totalPrices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the holder kept in the view tag. Listeners are set again on
        // every call so they capture the current position.
        final MyHalder halder;
        if (convertView == null) {
            halder = new MyHalder();
            convertView = inflater.inflate(R.layout.shoppingcart_adapter, null);
            halder.imageTitle = (ImageView) convertView.findViewById(R.id.Img_ShoppingCartListItemTitle);
            halder.imgMinus = (ImageView) convertView.findViewById(R.id.Img_ShoppingCartListItemMinus);
            halder.imgAdd = (ImageView) convertView.findViewById(R.id.Img_ShoppingCartListItemAdd);
            halder.imgTrash = (ImageView) convertView.findViewById(R.id.Img_ShoppingCartListItemTrash);
            halder.textTitle = (TextView) convertView.findViewById(R.id.TV_ShoppingCartListItemTitle);
            halder.textEditor = (TextView) convertView.findViewById(R.id.TV_ShoppingCartListItemEditor);
            halder.textPrice = (TextView) convertView.findViewById(R.id.TV_ShoppingCartListItemPrice);
            halder.textNumber = (TextView) convertView.findViewById(R.id.TV_ShoppingCartListItemNumber);
            convertView.setTag(halder);
        } else {
            halder = (MyHalder) convertView.getTag();
        }

        final ShoppingCartResult.ShoppingCart cartText = results.get(position);
        if (cartText != null) {
            BooksResult.Book b = cartText.getBookinfo();
            halder.textTitle.setText(b.getBname());
            halder.textEditor.setText("主编:  " + b.getAuthor());
            final float money = Info.getMoney(b,0);
            halder.textPrice.setText("￥" + money);
            halder.textNumber.setText(cartText.getOr_count() + "");
            // The cover path is appended to a fixed base address and loaded into the row's image
            // through the shared cache.
            CustomApp.IMAGE_CACHE.get("http://books.example/" + b.getBpage_address(), halder.imageTitle);
            halder.textNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopDialog shopDialog = new ShopDialog(context, money, cartText.getOr_count(), new ShopDialog.Confirm() {
                        @Override
                        public void confirm(int pos) {
                        }

                        @Override
                        public void confirm(int index, int number) {
                            // Turns the dialog's chosen count into a change. Picking 7 for a line
                            // at 3 sends 4, which RefeshData adds back to 3 to send 7.
                            totalPrices.change(index, number - results.get(index).getOr_count());
                        }
                    });
                    // The position set here comes back as index in confirm(index, number).
                    shopDialog.setIndex(position);
                    shopDialog.show();
                }
            });
        }

        halder.imgTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeIndex = position;
                // The confirm choice comes first in this list, matching the number 0 that
                // ShoppingCartActivity.onListItemSelected acts on.
                FavoriteCharacterDialogFragment.show(context, "", new String[]
                        {"确认删除", "取消"}, false);
            }
        });

        halder.imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCartResult.ShoppingCart shoppingCart = results.get(position);
                // The lower bound of 1 is checked against the local count before any request is
                // sent. The count itself changes only after the server accepts.
                if (shoppingCart.getOr_count() > 1) {
                    totalPrices.change(position, -1);
                } else {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, "单笔交易最小数量1");
                }
            }
        });

        halder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCartResult.ShoppingCart shoppingCart = results.get(position);
                // The upper bound of 999 is checked the same way, against the local count before
                // the request.
                if (shoppingCart.getOr_count() < 999) {
                    totalPrices.change(position, 1);
                } else {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, "单笔交易最大数量999");
                }
            }
        });

        return convertView;
    }

    private class MyHalder {
        public ImageView imageTitle;
        public ImageView imgAdd;
        public ImageView imgMinus;
        public ImageView imgTrash;
        public TextView textEditor;
        public TextView textNumber;
        public TextView textPrice;
        public TextView textTitle;
    }
}

/*
 * Lists the user's purchase orders in a paged pull-to-refresh list. It also handles the order
 * actions the adapter reports through MyShopInterface: paying through the Alipay library, editing
 * invoice titles in a dialog activity, deleting orders and writing comments. getdate fetches a
 * page into list, and reshow pushes list to the adapter or shows the empty or network-error views.
 * A static handler carries messages from other code back here. Payment success and deletion both
 * run RefeshData under a progress dialog: TaskMain calls the server and OnTaskDone updates the UI.
 * Fields such as ofid, position and or_type are set before that run so the task can read them.
 */
package com.pelmevo.yiqidu.MyShop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.alipay.android.app.lib.Pay;
import com.alipay.android.app.lib.Result;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.BookReader.ReaderCommentActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;

import java.util.ArrayList;

/**
 * 我的商城
 */
public class MyShopActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,MyShopInterface{
    /**
     * Created on the first reshow that finds a non-empty list; later reshows reuse it.
     */
    private MyShopAdapterone adapter;
    private LinearLayout nullcontentll;
    private TextView nullcontenttv;
    private PullToRefreshListView ptrListview;// 下拉刷新控件
    private ListView listview;// 数据展示listview
    private ThreadWithProgressDialog myPDT;
    private OrdersFormResult ordersFormResult;
    /**
     * All orders shown. Page 1 replaces it, later pages extend it, and the invoice and payment
     * updates edit its rows in place.
     */
    private ArrayList<OrdersFormResult.OrdersFrom> list;
    private ArrayList<OrdersFormResult.OrdersFrom> newlist;
    private String userid;//用户Id
    private String token;//用户令牌
    private String content;//备注信息
    private String ofid;//订单Id
    /**
     * Row of the order last passed to gopay; OnTaskDone reads it to mark that row paid.
     */
    private int position;//商品位置
    private int or_type;//订单类型
    private int page;//请求页码
    /**
     * Page size sent to getOrdersForm, set to 10 in init.
     */
    private int pagenum;
/**
 * Static and reassigned on every onCreate so other classes can post here. Codes: 1 stores a remark
 * in content, 2 toasts the order error, 3 toasts loading, 4 applies an invoice title and flag to
 * the row at invoicePosition, 5 toasts last page and undoes the page increment.
 */
public  static Handler handler;//静态消息传递器
    private ImageView errnet;
    private ReadingInterface.ReturnValue returnValue;
    /**
     * -1 until the first getdate, so reshow does nothing before a fetch. It is 2 when a response
     * arrived and 1 when there was no network or no response.
     */
    private int type=-1;
    /**
     * Copied into adapter.statu: getdate sets 0 before fetching and reshow sets 1 when showing.
     */
    private int statu;//适配器参数
    private int invoicePosition;//修改发票抬头标志位置
    private OrdersFormResult.OrdersFrom ordersFrom;//商品属性
    /** 支付宝返回  */
    private boolean getwebsore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的购买");
        setLeftTopVisibility();
        setLeftTopBackground(R.drawable.nav_back_btn_selector);
        setContentXml(R.layout.myshop_listview);
        myPDT = new ThreadWithProgressDialog();
        init();
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                /** handler消息传递器，处理消息 */
                if(msg.what==1)
                {
                    content=(String) msg.obj;
                }
                if(msg.what==2)
                {
                   CustomApp.app.customToast(Gravity.CENTER,1000,ordersFormResult.getError());
                }
                if(msg.what==3)
                {
                    CustomApp.app.customToast(Gravity.CENTER,1000,R.string.is_loading);
                }
                if(msg.what==4)
                {
                    String invoicetitle=(String) msg.obj;
                    // Relies on invoicePosition having been set in mod before the dialog opened.
                    // obj carries the new title and arg1 the invoice flag.
                    list.get(invoicePosition).setInvoice_title(invoicetitle);
                    list.get(invoicePosition).setIsInvoice(msg.arg1);
                    adapter.setdata(MyShopActivity.this.list);
                    adapter.notifyDataSetChanged();
                }
                if(msg.what==5)
                {
                    CustomApp.app.customToast(Gravity.CENTER,1000,R.string.last_page);
                    // Undoes onLoad's increment: if page 3 comes back empty, page returns to 2 and
                    // the next pull-up requests page 3 again.
                    page=page-1;
                }
            }
        };

    }

    /** 初始化 */
    private void init() {
        // The token comes from the registered user's results when both are present; otherwise it
        // is an empty string.
        if(CustomApp.app.regisUser!=null&&CustomApp.app.regisUser.getResults()!=null)
        {
            token=CustomApp.app.regisUser.getResults().getToken();
        }else{
            token="";
        }
        page=1;
        pagenum=10;
        userid=CustomApp.app.getLoginMemcard();
        nullcontentll=(LinearLayout) findViewById(R.id.myshop_listview_nullcontent_ll);
        nullcontenttv=(TextView) findViewById(R.id.myshop_listview_nullcontentll_tv);
        ptrListview = (PullToRefreshListView) findViewById(R.id.myshop_listview);
        errnet=(ImageView) findViewById(R.id.myshop_listview_errnetwork);
        listview = ptrListview.getRefreshableView();
        ptrListview.setOnRefreshListener(this);
        // 为ListView设置适配器，目前为空
        listview.setAdapter(null);
        // Starts the list in its refreshing state on open.
        ptrListview.setRefreshing(false);
    }

    @Override
    public boolean onRefresh() {
        page = 1;
        getdate(page);
        return false;
    }
    /** 刷新的时候调用触发更新UI */
    @Override
    public void onRefreshView(boolean message) {
        reshow();
    }

    @Override
    public boolean onLoad() {
        // Unlike the recommend screen, every pull-up requests the next page; an empty result is
        // rolled back through message 5.
        page++;
        getdate(page);
        return false;
    }
    /** 同上 */
    @Override
    public void onLoadView(boolean message) {
        reshow();
    }
    public void reshow() {
        statu=1;
        // With type 2 and a non-empty list, the adapter is created once and later receives the
        // same list again. A null or empty list shows the empty-content text and hides the list.
        // type 1 shows the network-error image instead.
        if (type == 2) {
            if(list!=null) {
                if(list.size()>0) {
                    if (adapter == null) {
                        adapter = new MyShopAdapterone(this, list, this);
                        adapter.statu=statu;
                        listview.setAdapter(adapter);
                    } else {
                        adapter.statu=statu;
                        adapter.setdata(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                else{
                    nullcontentll.setVisibility(View.VISIBLE);
                    nullcontenttv.setVisibility(View.VISIBLE);
                    errnet.setVisibility(View.GONE);
                    ptrListview.setVisibility(View.GONE);
                }
            }else{
                nullcontentll.setVisibility(View.VISIBLE);
                nullcontenttv.setVisibility(View.VISIBLE);
                errnet.setVisibility(View.GONE);
                ptrListview.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            nullcontentll.setVisibility(View.GONE);
            errnet.setVisibility(View.VISIBLE);
            ptrListview.setVisibility(View.GONE);
        }
    }
    /** 实现方法在子线程里面调用http得到商品 */
    private void getdate(int page){
        statu=0;
        if(adapter!=null) {
            adapter.statu = statu;
        }
        if(UtilMethod.detect(this)) {
            type=2;
            /** 调用接口得到商品 */
            ordersFormResult=CustomApp.app.readInterface.getOrdersForm(userid,page,pagenum,token);
            // A null response counts as a network failure (type 1). A non-success status keeps
            // type 2 and sends message 2.
            if(ordersFormResult!=null) {
                if ("success".equals(ordersFormResult.getStatus())) {
                    // Page 1 replaces list with the response. Later pages append only when the
                    // result is non-empty; otherwise message 5 rolls page back.
                    if(page==1){
                        list=(ArrayList<OrdersFormResult.OrdersFrom>) ordersFormResult.getResults();
                    }else{
                        newlist=(ArrayList<OrdersFormResult.OrdersFrom>) ordersFormResult.getResults();
                        if(newlist!=null&&newlist.size()>0){
                            list.addAll(newlist);
                        }else{
                            Message msg=handler.obtainMessage();
                            msg.what=5;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    Message msg=handler.obtainMessage();
                    msg.what=2;
                    handler.sendMessage(msg);
                }
            }else{
                type=1;
            }
        }else{
            type=1;
        }
    }

    /** 写评论 */
    @Override
    public void writeComment(String bid) {
        Intent intent=new Intent(this, ReaderCommentActivity.class);
        intent.putExtra("comm_type",1);
        intent.putExtra("bookId",bid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /** 支付 */
    @Override
    public void gopay(String orderno, String bname, float or_total,
                      int or_type, int position, String ofid) {
        // Payment finishes later in MyHandler and RefeshData, which read these fields, so they
        // always describe the order from the most recent gopay call.
        this.or_type = or_type;
        this.position = position;
        this.ofid = ofid;
        Pay p = new Pay(orderno, bname, or_total, this,
                new MyHandler());
        p.Go();

    }
    /** 支付宝支付 */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Result wraps the string in msg.obj. Code 9000 is handled as success, and any other
            // code toasts the result text.
            Result result = new Result(((String) msg.obj));
            switch (msg.what) {
                case 9000:
                    Toast.makeText(MyShopActivity.this, "支付成功", Toast.LENGTH_SHORT)
                            .show();
                    // Switches RefeshData to the payment path; it must be set before Run so that
                    // TaskMain sees it.
                    getwebsore = true;
                    myPDT.Run(MyShopActivity.this, new RefeshData(),
                            getString(R.string.is_loading), false);
                    break;
                default:
                    Toast.makeText(MyShopActivity.this, result.getResult(),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    @Override
    public void mod(String id, int isinvoice, String content, int position) {
        Intent intent = new Intent(MyShopActivity.this, MyShopDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userid", userid);
        intent.putExtra("token", token);
        intent.putExtra("content", content);
        intent.putExtra("id", id);
        intent.putExtra("postion", position);
        // Remembered so that handler message 4 updates this same row when the dialog returns the
        // new title. The statu extra is "1" only for isinvoice 1 and "0" for any other value.
        invoicePosition=position;
        if (isinvoice == 1) {
            intent.putExtra("statu", "1");
        } else {
            intent.putExtra("statu", "0");
        }
        startActivity(intent);
    }
    @Override
    public void delete(String ofid, OrdersFormResult.OrdersFrom ordersFrom) {
        // Stored for the task; with getwebsore false, RefeshData takes the delete path.
        this.ofid = ofid;
        this.ordersFrom = ordersFrom;

        myPDT.Run(this, new RefeshData(), R.string.is_loading);
    }
    /** 在进度对话框中执行任务 */
    public void startThread(ThreadWithProgressDialog myPDT,
                            Context context, ThreadWithProgressDialogTask dialogTask) {
        myPDT.Run(context, dialogTask, getString(R.string.is_loading), false);
    }

    /** 确认按钮：通知适配器处理 */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Forwards the dialog's confirm as message 1 to the adapter class's static handler;
        // requestCode is ignored.
        Message msg = MyShopAdapterone.handler.obtainMessage();
        msg.what = 1;
        MyShopAdapterone.handler.sendMessage(msg);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    class RefeshData implements ThreadWithProgressDialogTask {
        /** 报告修改进程已关闭 */
        @Override
        public boolean OnTaskDismissed() {
            return false;
        }
        /** 报告修改进程已完成 */
        @Override
        public boolean OnTaskDone() {
            // Payment path: the row at position is marked status 1 only when the update call
            // succeeded; otherwise the server error or a generic failure is toasted. getwebsore is
            // cleared either way, so the next run deletes.
            if (getwebsore) {
                // 订单状态改为已支付后才显示已支付
                if (returnValue != null && "success".equals(returnValue.getStatus())) {
                    list.get(position).setOr_status(1);
                    adapter.setdata(list);
                    adapter.notifyDataSetChanged();
                } else {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue != null ? returnValue.getError() : getString(R.string.request_fail));
                }
                getwebsore = false;
            } else if (returnValue != null) {
                if ("success".equals(returnValue.getStatus())) {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.myshop_delete_success);
                    reshow();
                } else {
                    CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
                }
            }
            return true;
        }
        /** 执行子线程，调用接口，更改信息 */
        @Override
        public boolean TaskMain() {
            if (UtilMethod.detect(MyShopActivity.this)) {
                if (getwebsore) {
                    // Awards points by order type (1 uses the electronic score, anything else the
                    // paper score), then asks the server to update order ofid.
                    if (or_type == 1) {
                        CustomApp.app.webConnUtil.scoreMethod(userid, ConnectionParamsUtil.SCORE_BUY_ELECTRONIC);
                    } else {
                        CustomApp.app.webConnUtil.scoreMethod(userid, ConnectionParamsUtil.SCORE_BUY_PAPER);
                    }
                    returnValue = CustomApp.app.readInterface.updateOrdersFormByID(userid,
                            token, ofid);
                } else {
                    // 接口通过ofid删除订单
                    returnValue = CustomApp.app.readInterface
                            .delOrdersFormByID(userid,token,ofid);
                    // After the delete, pages 1 through page are fetched again so list matches the
                    // server. Page 1 replaces the list and each later page appends, so with page 3
                    // that is three requests.
                    for (int i = 1; i <= page; i++) {
                        getdate(i);
                    }
                }
            } else {
                // Cleared so OnTaskDone never acts on a result left over from an earlier run.
                returnValue = null;
                CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
            }
            return true;
        }

    }

}

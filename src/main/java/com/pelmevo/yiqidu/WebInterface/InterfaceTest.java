/*
 * Exercises the reading-service client ReadingInterface and the account client ConnectionUtil by
 * calling their methods with fixed literal arguments, and no method inspects or asserts on what
 * comes back. The instance fields hold the shared request inputs: a user id, paging values, a
 * token, and book, correction, order and cart ids. These are set once and reused by every call
 * that needs them. Account tests that need a session first call loginMethod or registerMethod, and
 * only when the returned WebLogin has non-null datas do they pass its memcard on to the follow-up
 * calls.
 */
package com.pelmevo.yiqidu.WebInterface;

import android.test.AndroidTestCase;

import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormBookInfo;

import java.util.ArrayList;
import java.util.List;

public class InterfaceTest extends AndroidTestCase {
    /**
     * Client for the account calls; each test that uses it gets its own session from a fresh login
     * or registration rather than sharing one.
     */
    private ConnectionUtil connectionUtil = new ConnectionUtil();

    /**
     * Constructed with null; every reading-service test goes through this one shared instance.
     */
    ReadingInterface readInterface = new ReadingInterface(null);
    /**
     * Used as the account id for every reading call, and in regisUser passed a second time as the
     * fifth argument.
     */
    String userid = "tester@mail.example";
    /**
     * Page 1 with 10 items is the default paging; getBooksList also requests page 2 with the same
     * size.
     */
    int pageNo = 1;
    int pageSize = 10;
    /**
     * Fixed token sent with every reading call that takes one; regisUser, reportRecommendNewBook,
     * checkAppVersion and reportFeedback send none.
     */
    String token = "testtemptoken";

    /**
     * Book id shared by the detail, upload path, comment, correction, recommend, score, share,
     * probation, read, order and add-to-cart calls.
     */
    String bid = "fdf70e47_f2f9_5e1c_7218_80dd03d9c6de";
    /**
     * Correction id read by getBookErrorCorrectionInfo and deleted by delBookErrCorrectionByID.
     */
    String ecid = "1";
    /**
     * Order id passed as the last argument of delOrdersFormByID, updateOrdersForm and
     * updateOrdersFormByID.
     */
    String ofid = "7f901897_cfe9_2a1e_22b3_20f26e15fe27";
    /**
     * Cart entry id passed to updateShoppingCart and delShoppingCartByID; addShoppingCart takes
     * bid instead.
     */
    String scid = "1b1e3ad7_6eb7_2f42_0394_fa6782619fb6";


    public void regisUser(){
        readInterface.regisUser(userid,"张伟3","张伟3","3",userid,"http://account.bookhub.example/images/photo_def_max.jpg");
    }

    public void getBooksList(){
        // Seven queries: the second argument varies over single letters and empty, page 2 is
        // fetched once, and the last three add a keyword, the final one also the string desc.
        readInterface.getBooksList(userid, "z", "", "", pageNo, pageSize, token);
        readInterface.getBooksList(userid, "s", "", "", pageNo, pageSize, token);
        readInterface.getBooksList(userid, "", "", "", pageNo, pageSize, token);
        readInterface.getBooksList(userid, "", "", "", 2, pageSize, token);
        readInterface.getBooksList(userid, "x", "", "柯南", pageNo, pageSize, token);
        readInterface.getBooksList(userid, "h", "", "柯南", pageNo, pageSize, token);
        readInterface.getBooksList(userid, "j", "desc", "柯南", pageNo, pageSize, token);
    }

    public void getBookInfo(){
        readInterface.getBookInfo(userid,bid,token);
    }

    public void getBookUploadPath(){
        readInterface.getBookUploadPath(userid,bid,token);
    }

    public void getBookComment(){
        // Three filters in turn: by user only, by book only with an empty user id, and by user
        // plus a keyword.
        readInterface.getBookComment(userid,"","",pageNo,pageSize,token);
        readInterface.getBookComment("",bid,"",pageNo,pageSize,token);
        readInterface.getBookComment(userid,"","评论",pageNo,pageSize,token);
    }

    public void getBookCommentList(){
        readInterface.getBookCommentList(userid,"",pageNo,pageSize,token);
        readInterface.getBookCommentList(userid,"柯南",pageNo,pageSize,token);
    }

    public void getBookCommentInfo(){
        readInterface.getBookCommentInfo(userid,"4",token);
    }

    public void reportCommentBook(){
        // The three reports send the same escaped text and differ only in their last three
        // arguments: 0,0,1 then 1,0,2 then 0,199,3.
        readInterface.reportCommentBook(userid,bid,token,"\u8bc4\u8bba\u5185\u5bb9\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a2","0","0","1");
        readInterface.reportCommentBook(userid,bid,token,"\u8bc4\u8bba\u5185\u5bb9\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a2","1","0","2");
        readInterface.reportCommentBook(userid, bid, token, "\u8bc4\u8bba\u5185\u5bb9\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a2", "0", "199", "3");
    }

    public void delBookCommentByID(){
        readInterface.delBookCommentByID(userid,"376",token);
    }

    public void getBookErrorCorrection(){
        readInterface.getBookErrorCorrection(userid, bid, pageNo, pageSize, token);
    }

    public void getBookErrorCorrectionInfo(){
        readInterface.getBookErrorCorrectionInfo(userid, ecid, token);
    }

    public void reportErrCorrectionBook(){
        readInterface.reportErrCorrectionBook(userid,bid,token,"纠错内容zxxxxxxxxxxxxxxxxxxx2","201");
    }

    public void delBookErrCorrectionByID(){
        readInterface.delBookErrCorrectionByID(userid,ecid,token);
    }

    public void getRecommendBooks(){
        readInterface.getRecommendBooks(userid,pageNo,pageSize,token);
    }

    public void reportRecommendBook(){
        readInterface.reportRecommendBook(userid,bid,token);
    }

    public void reportScoreBook(){
        readInterface.reportScoreBook(userid,bid,"5",token);
    }

    public void getCategoryList(){
        readInterface.getCategoryList(userid,pageNo,pageSize,token,"3");
    }

    public void reportShareBook(){
        readInterface.reportShareBook(userid,bid,"1",token);
    }

    public void reportProbationBook(){
        readInterface.reportProbationBook(userid,bid,token);
    }

    public void reportReadBook(){
        readInterface.reportReadBook(userid,bid,token);
    }

    public void getMyParticipateInfo(){
        readInterface.getMyParticipateInfo(userid,token);
    }

    public void getDynamicInfo(){
        readInterface.getDynamicInfo(userid,"",pageNo,pageSize,token);
        readInterface.getDynamicInfo(userid,"柯南",pageNo,pageSize,token);
    }

    public void reportRecommendNewBook(){
        readInterface.reportRecommendNewBook(userid,"推荐新书名称","推荐理由xxxxxxxxxxxxxxxxxxxxxxxx");
    }

    public void checkAppVersion(){
        readInterface.checkAppVersion("1.0");
    }

    public void getMessageInbox(){
        readInterface.getMessageInbox(userid, pageNo, pageSize, token);
    }

    public void getMessageOutbox(){
        readInterface.getMessageOutbox(userid,pageNo,pageSize,token);
    }

    public void sendMessage(){
        readInterface.sendMessage(userid,"消息内容123888","1",token);
    }

    public void reportFeedback(){
        readInterface.reportFeedback(userid,"设备名称","4.3","1.0","反馈内容测试333333333","feedback@mail.example");
    }

    public void reportOrdersForm(){
        // Builds a one-item order: the shared book with or_type 1 and or_count 1.
        List<OrdersFormBookInfo> orderform = new ArrayList<OrdersFormBookInfo>();
        OrdersFormBookInfo of = new OrdersFormBookInfo();
        of.setBid(bid);
        of.setOr_type(1);
        of.setOr_count(1);
        orderform.add(of);
        // Unlike the other order calls, the first argument is a fixed 32-character hex string, not
        // userid.
        readInterface.reportOrdersForm("a36d0d78fd089e4c2d8b7734ba72d702",token,"1","","","","","发票",orderform);
    }

    public void delOrdersFormByID(){
        readInterface.delOrdersFormByID(userid,token,ofid);
    }

    public void getOrdersForm(){
        readInterface.getOrdersForm(userid,pageNo,pageSize,token);
    }

    public void updateOrdersForm(){
        readInterface.updateOrdersForm(userid,token,"1","修改发票开头",ofid);
    }

    public void updateOrdersFormByID(){
        readInterface.updateOrdersFormByID(userid,token,ofid);
    }

    public void getShoppingCart(){
        readInterface.getShoppingCart(userid,token);
    }

    public void addShoppingCart(){
        readInterface.addShoppingCart(userid, token, bid, "2");
    }

    public void updateShoppingCart(){
        readInterface.updateShoppingCart(userid,token,scid,"1");
    }

    public void delShoppingCartByID(){
        readInterface.delShoppingCartByID(userid,token,scid);
    }

    public void getOrdersFormBuy(){
        readInterface.getOrdersFormBuy(userid,token);
    }

    public void loginTest(){
        // The WebLogin returned here is discarded; the later tests keep it to reach getDatas().
        connectionUtil.loginMethod("login@mail.example","uuuuu",ConnectionParamsUtil.TYPE_LOCAL,"","","","");
    }

    public void registTest(){
        connectionUtil.registerMethod("register@mail.example","123456","",ConnectionParamsUtil.REGISTER_TYPE_EMAIL);
    }
    public void smsNumberTest(){
        connectionUtil.smsNumberMethod("13000000003",4);
    }

    public void updatevTest(){
        // Uses 123465, the password modifyTest passes to modifyMethod and then logs in with, not
        // the 123456 that headphotoTest and modifyTest log in with.
        WebLogin loginResult = connectionUtil.loginMethod("13000000001","123465",ConnectionParamsUtil.TYPE_LOCAL,"","","","");
        // The profile update runs only when login returned datas, since its memcard is the first
        // argument.
        if (loginResult.getDatas() != null) {
            connectionUtil.updatevMethod(loginResult.getDatas().getMemcard(),
                    "A01","A01-JGXZ-B05","私立机构",
                    "A01-JT-B12","","A01-ZHCH-B03","",
                    "","","A01-ZHW-B01","",
                    "中国","北京市","北京辖区","东城区",
                    "魏公村","美丽",false,"2004-06-10",
                    "13000000002","13000000002","ssss");
            }
        }

    public void headphotoTest(){
        WebLogin loginResult = connectionUtil.loginMethod("13000000001","123456",ConnectionParamsUtil.TYPE_LOCAL,"","","","");
        if (loginResult.getDatas() != null) {
            String headphotoStr = "sdcard/test.jpg";
            // Uploads the photo named by the path string, then the same memcard drives
            // synsinfoMethod after the upload.
            connectionUtil.headphotoMethod(loginResult.getDatas().getMemcard(),headphotoStr);
            connectionUtil.synsinfoMethod(loginResult.getDatas().getMemcard());
        }
    }

    public void modifyTest(){
        WebLogin loginResult = connectionUtil.loginMethod("13000000001","123456",ConnectionParamsUtil.TYPE_LOCAL,"","","","");
        if (loginResult.getDatas() != null) {
            // Changes the password for the logged-in account, then logs in again with the new
            // value 123465; the result of that second login is ignored.
            connectionUtil.modifyMethod(loginResult.getDatas().getMemcard(),"13000000001","","123465");
            connectionUtil.loginMethod("13000000001","123465",ConnectionParamsUtil.TYPE_LOCAL,"","","","");
        }
    }

    public void synsinfoTest(){
        // Registration returns a WebLogin; its memcard feeds the sync. This one registers a
        // mobile number, where registTest registers an e-mail address.
        WebLogin loginResult = connectionUtil.registerMethod("13000000001","123456","",ConnectionParamsUtil.REGISTER_TYPE_MOBILE);
        if (loginResult.getDatas() != null) {
            connectionUtil.synsinfoMethod(loginResult.getDatas().getMemcard());
        }
    }

    public void scoreTest(){
        // Scores a fixed 32-character hex id, not one taken from a login, with the
        // SCORE_RECOMMEND_NEW kind.
        connectionUtil.scoreMethod("8242ef1291d6d517dfb5b6ba0fd412b8", ConnectionParamsUtil.SCORE_RECOMMEND_NEW);
    }
}

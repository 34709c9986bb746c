/*
 * Wraps the server's red-pack endpoints as synchronous calls, each of which returns a Response.
 * Every request method follows one path. getBringRoleInfoCommonParameters turns the Context into
 * the shared parameter string, and the method appends its own fields. callHttpRequestAndResponse
 * then POSTs the string with utf8 to one fixed endpoint. translationResponse receives the
 * HttpCallResult together with a BodyRun whose commit parses the body into that same Response. The
 * inner classes are plain holders filled by jsonFromObject, and the list parsers clone one blank
 * template per array element. Callers reach the methods through the single instance returned by
 * getInstance.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

import com.zentavo.sdk.net.HttpCallResult;
import com.zentavo.sdk.net.HttpUtility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPackService extends BaseService {

    /**
     * All nine endpoint addresses share the inherited ZENTAVO_DOMAIN prefix. Each belongs to one
     * request method, except SHIUANG_RED_PACK_WITHDRAW, which both withdraw overloads post to.
     */
    private static final String ZENTAVO_RED_PACK_UESERINFO = ZENTAVO_DOMAIN + "/sdk/red_new/userInfo";
    private static final String ZENTAVO_RED_PACK_GET_IS_BIND_WECHAT = ZENTAVO_DOMAIN + "/sdk/red_new/getIsBindWx";
    private static final String ZENTAVO_RED_PACK_LIST = ZENTAVO_DOMAIN + "/sdk/red_new/redList";
    private static final String SHIUANG_RED_PACK_RECEIVE = ZENTAVO_DOMAIN + "/sdk/red_new/receive";
    private static final String SHIUANG_RED_BIND_INVITE = ZENTAVO_DOMAIN + "/sdk/red_new/bindInvite";
    private static final String SHIUANG_RED_PACK_AMOUNT_LIST = ZENTAVO_DOMAIN + "/sdk/red_new/amountList";
    private static final String SHIUANG_RED_PACK_BIND_WECHAT = ZENTAVO_DOMAIN + "/sdk/red_new/bindWx";
    private static final String SHIUANG_RED_PACK_WITHDRAW = ZENTAVO_DOMAIN + "/sdk/red_new/amount";
    private static final String SHIUANG_RED_PACK_DETAIL = ZENTAVO_DOMAIN + "/sdk/red_new/walletList";

    /**
     * Shared service object, null until the first getInstance call creates it.
     */
    private static RedPackService instance;

    /**
     * Creates the service on the first call and hands back that same object on every later call
     * while the field stays set.
     */
    public static RedPackService getInstance() {
        if( instance == null ) {
            instance = new RedPackService();
        }
        return instance;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and only its int constants
     * remain usable. The codes are not contiguous (-1, 1 to 4, then 8 to 13), and nothing in this
     * class checks that an int passed as a type matches one of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RedPackListType {
        //剐分红包
        int GUAFEN_PACK = -1;
        //等级红包
        int LEVEL_RED_PACK = 1;
        //支付红包
        int PAY_RED_PACK = 2;
        //邀请红包
        int INVITE_RED_PACK = 3;
        //幸运红包
        int LUCKY_RED_PACK = 4;
        //霸基红包
        int BAJI_PACK = 9;
        //斗魂红包
        int DOUHUN_PACK = 10;
        //VIP 红包
        int SVIP_PACK = 11;
        //重生红包
        int REBIRTH = 12;
        //等级红包H5
        int LEVEL_H5_RED_PACK = 13;
        /**
         * Value 8 fills the gap between LUCKY_RED_PACK (4) and BAJI_PACK (9) even though it is
         * declared last; declaration order has no effect on the values.
         */
        int POWER_PACK = 8;
    }

    /**
     * 红包拉取类型
     */
    public @interface AMOUNTLIST_TYPE {
        //剐分红包
        int TASK_GUAFEN_RED_PACK = 2;
        //等级红包
        int TASK_RED_PACK = 1;

    }

    /**
     * Posts only the common role parameters and, when parsing succeeds, stores a UserInfo as the
     * response data. The code is preset to -1 so it stays -1 unless the translation steps
     * overwrite it.
     */
    public Response userInfo( Context context ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        final HttpCallResult result = callHttpRequestAndResponse( ZENTAVO_RED_PACK_UESERINFO, "utf8", param, HttpUtility.HttpMethod.POST );
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject translationResult = translationResult( response, result.result );
                // The body is unwrapped twice: UserInfo is read from the data object nested inside
                // the outer data object. If either level is missing, the response data is left
                // unset.
                JSONObject hasDataResult = hasData( translationResult );
                // Returning here skips the second unwrap when the outer level is absent.
                if( hasDataResult == null ) { return; }
                hasDataResult = hasData( hasDataResult );
                if( null != hasDataResult ) {
                    // jsonFromObject fills the supplied blank instance from the JSON object and
                    // returns it as Object, hence the cast.
                    UserInfo userInfo = (UserInfo) jsonFromObject( hasDataResult, UserInfo.class, new UserInfo() );
                    response.setData( userInfo );
                }
            }
        }, response );
        return response;
    }

    /**
     * Non-static inner class, so each instance carries a reference to the enclosing
     * RedPackService. Amount fields such as red_amount, give_amount and grab_red_balance are kept
     * as Strings, so no number parsing or rounding happens here. expire_time is the only long
     * field, and the two is_bind_ ints hold the Java default 0 until set.
     */
    public class UserInfo {
        String server_name;
        String role_name;
        String role_level;
        String red_amount;
        String can_receive_amount;
        long expire_time;
        String user_number;
        String give_amount;
        String fav_wxgzh;
        String desc;
        String invite_code;
        int is_bind_invite;
        int is_bind_wx;
        String rule;
        String bind_url;
        String grab_red_rule;
        String grab_red_balance;

        public void setGrab_red_rule( String grab_red_rule ) {
            this.grab_red_rule = grab_red_rule;
        }

        public String getGrab_red_rule() {
            return grab_red_rule;
        }

        public String getServer_name() {
            return server_name;
        }

        public void setServer_name( String server_name ) {
            this.server_name = server_name;
        }

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name( String role_name ) {
            this.role_name = role_name;
        }

        public String getRole_level() {
            return role_level;
        }

        public void setRole_level( String role_level ) {
            this.role_level = role_level;
        }

        public String getRed_amount() {
            return red_amount;
        }

        public void setRed_amount( String red_amount ) {
            this.red_amount = red_amount;
        }

        public String getCan_receive_amount() {
            return can_receive_amount;
        }

        public void setCan_receive_amount( String can_receive_amount ) {
            this.can_receive_amount = can_receive_amount;
        }

        public long getExpire_time() {
            return expire_time;
        }

        public void setExpire_time( long expire_time ) {
            this.expire_time = expire_time;
        }

        public String getUser_number() {
            return user_number;
        }

        public void setUser_number( String user_number ) {
            this.user_number = user_number;
        }

        public String getGive_amount() {
            return give_amount;
        }

        public void setGive_amount( String give_amount ) {
            this.give_amount = give_amount;
        }

        public String getFav_wxgzh() {
            return fav_wxgzh;
        }

        public void setFav_wxgzh( String fav_wxgzh ) {
            this.fav_wxgzh = fav_wxgzh;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc( String desc ) {
            this.desc = desc;
        }

        public int getIs_bind_wx() {
            return is_bind_wx;
        }

        public void setIs_bind_wx( int is_bind_wx ) {
            this.is_bind_wx = is_bind_wx;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public void setInvite_code( String invite_code ) {
            this.invite_code = invite_code;
        }

        public int getIs_bind_invite() {
            return is_bind_invite;
        }

        public void setIs_bind_invite( int is_bind_invite ) {
            this.is_bind_invite = is_bind_invite;
        }

        public void setBind_url( String bind_url ) {
            this.bind_url = bind_url;
        }

        public String getBind_url() {
            return bind_url;
        }

        public void setRule( String rule ) {
            this.rule = rule;
        }

        public String getRule() {
            return rule;
        }

        public String getGrab_red_balance() {
            return grab_red_balance;
        }

        public void setGrab_red_balance( String grab_red_balance ) {
            this.grab_red_balance = grab_red_balance;
        }
    }

    /**
     * Appends the type code to the common parameters and returns a List of RedPack as data.
     * Example: a data object holding a "list" array of three objects yields an ArrayList of three
     * RedPacks. An empty array yields an empty list, while a missing data object leaves the data
     * null rather than empty.
     */
    public Response getRedPackList( Context context, int type ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&type=" + type;
        final HttpCallResult result = callHttpRequestAndResponse( ZENTAVO_RED_PACK_LIST, "utf8", param, HttpUtility.HttpMethod.POST );
        // One-element holder: the anonymous BodyRun may only capture effectively final locals, so
        // commit writes the list into slot 0 for use after translationResponse returns.
        final List[] redPackListResult = {null};
        final Response response = new Response();
        // Starting at -1 means a call whose translation never updates the code still reports -1 to
        // the caller.
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject jsonObject = translationResult( response, result.result );
                jsonObject = hasData( jsonObject );
                if( jsonObject != null ) {
                    // JSONObject.getJSONArray throws JSONException when "list" is absent or not an
                    // array, and that exception leaves commit.
                    JSONArray jsonArray = jsonObject.getJSONArray( "list" );
                    int len = jsonArray.length();
                    // Sized to the element count so the list does not grow while it is being
                    // filled.
                    redPackListResult[0] = new ArrayList( len );
                    // One blank template; each element gets its own shallow clone, so every
                    // RedPack starts from default field values and no two list entries share an
                    // object.
                    RedPack sourcePack = new RedPack();
                    for( int i = 0; i < len; i++ ) {
                        // The cast throws ClassCastException if an element is not a JSON object.
                        JSONObject item = (JSONObject) jsonArray.get( i );
                        RedPack redPack = (RedPack) jsonFromObject( item, RedPack.class, sourcePack.clone() );
                        redPackListResult[0].add( redPack );
                    }
                }
            }
        }, response );
        // Runs after translationResponse, outside commit, and is unconditional, so the data is
        // null whenever commit did not build a list.
        response.setData( redPackListResult[0] );
        return response;
    }

    /**
     * Implements Cloneable so that Object.clone, reached through the public override, copies
     * instances instead of throwing CloneNotSupportedException.
     */
    public class RedPack implements Cloneable {
        String title;
        String id;
        String button_text;
        String red_info;
        int end_time;
        String gift_code;
        int status;
        String tips;
        String is_ktx;
        String expire_text;

        /**
         * Made public with a covariant RedPack return type so getRedPackList can call it. The copy
         * is shallow, which covers every field here because each is a String or an int.
         */
        @Override
        public RedPack clone() throws CloneNotSupportedException {
            return (RedPack) super.clone();
        }

        public String getId() {
            return id;
        }

        public void setId( String id ) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle( String title ) {
            this.title = title;
        }

        public String getRed_info() {
            return red_info;
        }

        public void setRed_info( String red_info ) {
            this.red_info = red_info;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus( int status ) {
            this.status = status;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time( int end_time ) {
            this.end_time = end_time;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text( String button_text ) {
            this.button_text = button_text;
        }

        public String getGift_code() {
            return gift_code;
        }

        public void setGift_code( String gift_code ) {
            this.gift_code = gift_code;
        }

        public String getTips() {
            return tips;
        }

        public void setTips( String tips ) {
            this.tips = tips;
        }

        public String getIs_ktx() {
            return is_ktx;
        }

        public void setIs_ktx( String is_ktx ) {
            this.is_ktx = is_ktx;
        }

        public void setExpire_text( String expire_text ) {
            this.expire_text = expire_text;
        }

        public String getExpire_text() {
            return expire_text;
        }
    }

    /**
     * Posts the invite code and returns only what translationResult writes into the response; no
     * data is set. Unlike most methods here, the code is not preset to -1, so it starts from
     * whatever Response's constructor gives.
     */
    public Response bindInvite( Context context, String code ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&code=" + code;
        final Response response = new Response();
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_BIND_INVITE, "utf8", param, HttpUtility.HttpMethod.POST );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                translationResult( response, result.result );
            }
        }, response );
        return response;
    }

    /**
     * Sends the given id, and the data becomes the raw data JSONObject rather than a typed holder,
     * or null when hasData finds none.
     */
    public Response receive( Context context, int id ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&id=" + id;
        final Response response = new Response();
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_PACK_RECEIVE, "utf8", param, HttpUtility.HttpMethod.POST );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject jsonObject = translationResult( response, result.result );
                jsonObject = hasData( jsonObject );
                response.setData( jsonObject );
            }
        }, response );
        return response;
    }

    /**
     * Sends red_type and parses the data object's "list" array into AmountListItem holders the
     * same way getRedPackList does. That includes null data when the data object is missing.
     */
    public Response amountList( Context context, int redType ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&red_type=" + redType;
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_PACK_AMOUNT_LIST, "utf8", param, HttpUtility.HttpMethod.POST );
        final List[] amountList = {null};
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject jsonObject = translationResult( response, result.result );
                jsonObject = hasData( jsonObject );
                if( jsonObject != null ) {
                    JSONArray jsonArray = jsonObject.getJSONArray( "list" );
                    int len = jsonArray.length();
                    amountList[0] = new ArrayList( len );
                    // Blank template cloned once per element, as in getRedPackList.
                    AmountListItem sourceItem = new AmountListItem();
                    for( int i = 0; i < len; i++ ) {
                        JSONObject item = (JSONObject) jsonArray.get( i );
                        AmountListItem amountListItem = (AmountListItem) jsonFromObject( item, AmountListItem.class, sourceItem.clone() );
                        amountList[0].add( amountListItem );
                    }
                }
            }
        }, response );
        // Set after translationResponse returns, and null when no list was built.
        response.setData( amountList[0] );
        return response;
    }

    /**
     * Holds a single amount String and is Cloneable, so it can serve as the per-element template
     * in amountList.
     */
    public class AmountListItem implements Cloneable {
        String amount;

        public String getAmount() {
            return amount;
        }

        public void setAmount( String amount ) {
            this.amount = amount;
        }

        @Override
        public AmountListItem clone() throws CloneNotSupportedException {
            return (AmountListItem) super.clone();
        }
    }

    /**
     * Overload without a red id; redType comes first in the signature but last in the parameters.
     * Example: withdraw(1, context, "10") appends "&amount=10&red_type=1" to the common
     * parameters. The raw data JSONObject, or null, becomes the response data.
     */
    public Response withdraw( int redType, Context context, String amount ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&amount=" + amount;
        param += "&red_type=" + redType;
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_PACK_WITHDRAW, "utf8", param, HttpUtility.HttpMethod.POST );
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject jsonObject = translationResult( response, result.result );
                jsonObject = hasData( jsonObject );
                response.setData( jsonObject );
            }
        }, response );
        return response;
    }

    /**
     * Same endpoint and parsing as the three-argument overload, with red_id inserted between
     * amount and red_type. For example, withdraw(1, context, "10", "7") appends
     * "&amount=10&red_id=7&red_type=1".
     */
    public Response withdraw( int redType, Context context, String amount, String redId ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&amount=" + amount;
        param += "&red_id=" + redId;
        param += "&red_type=" + redType;
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_PACK_WITHDRAW, "utf8", param, HttpUtility.HttpMethod.POST );
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject jsonObject = translationResult( response, result.result );
                jsonObject = hasData( jsonObject );
                response.setData( jsonObject );
            }
        }, response );
        return response;
    }

    /**
     * Posts the given code to the bind endpoint and returns only what translationResult writes
     * into the response; commit sets no data.
     */
    public Response bindWechat( Context context, String code ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&code=" + code;
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_PACK_BIND_WECHAT, "utf8", param, HttpUtility.HttpMethod.POST );
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                translationResult( response, result.result );
            }
        }, response );
        return response;
    }

    /**
     * Sends the page value exactly as the String given and returns a List of wallet entries.
     * Unlike the other list methods, the array comes straight from hasDataReturnList instead of a
     * "list" key inside the data object.
     */
    public Response redPackDetail( Context context, String page ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        param += "&page=" + page;
        final HttpCallResult result = callHttpRequestAndResponse( SHIUANG_RED_PACK_DETAIL, "utf8", param, HttpUtility.HttpMethod.POST );
        final List[] redPackWalletItemsResult = {null};
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject jsonObject = translationResult( response, result.result );
                JSONArray jsonArray = hasDataReturnList( jsonObject );
                // A null array leaves slot 0 null, so the response data ends up null rather than
                // an empty list.
                if( jsonArray != null ) {
                    int len = jsonArray.length();
                    redPackWalletItemsResult[0] = new ArrayList( len );
                    RedPackWalletItem source = new RedPackWalletItem();
                    for( int i = 0; i < len; i++ ) {
                        JSONObject item = (JSONObject) jsonArray.get( i );
                        RedPackWalletItem redPackWalletItem = (RedPackWalletItem) jsonFromObject( item, RedPackWalletItem.class, source.clone() );
                        redPackWalletItemsResult[0].add( redPackWalletItem );
                    }
                }
            }
        }, response );
        // Set outside commit once translationResponse returns, so it is null whenever no list was
        // built.
        response.setData( redPackWalletItemsResult[0] );
        return response;
    }

    /**
     * Holds one wallet entry with every field kept as a String, including money. redPackDetail
     * clones it from a blank template for each element.
     */
    public class RedPackWalletItem implements Cloneable {
        String create_time;
        String status_txt;
        String describe;
        String money;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time( String create_time ) {
            this.create_time = create_time;
        }

        public String getStatus_txt() {
            return status_txt;
        }

        public void setStatus_txt( String status_txt ) {
            this.status_txt = status_txt;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe( String describe ) {
            this.describe = describe;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney( String money ) {
            this.money = money;
        }

        @Override
        public RedPackWalletItem clone() throws CloneNotSupportedException {
            return (RedPackWalletItem) super.clone();
        }

    }

    /**
     * Same shape as userInfo: the code is preset to -1, the body goes through two levels of
     * hasData, and an isBindWechat holder becomes the data only when both levels exist.
     */
    public Response getIsBindWechat( Context context ) throws Exception {
        String param = getBringRoleInfoCommonParameters( context );
        final HttpCallResult result = callHttpRequestAndResponse( ZENTAVO_RED_PACK_GET_IS_BIND_WECHAT, "utf8", param, HttpUtility.HttpMethod.POST );
        final Response response = new Response();
        response.setCode( -1 );
        translationResponse( result, new BodyRun() {
            @Override
            public void commit() throws Exception {
                JSONObject translationResult = translationResult( response, result.result );
                JSONObject hasDataResult = hasData( translationResult );
                if( hasDataResult == null ) { return; }
                hasDataResult = hasData( hasDataResult );
                if( null != hasDataResult ) {
                    // Fills a fresh holder from the inner data object and casts the Object that
                    // jsonFromObject returns.
                    isBindWechat wechat = (isBindWechat) jsonFromObject( hasDataResult, isBindWechat.class, new isBindWechat() );
                    response.setData( wechat );
                }
            }
        }, response );
        return response;
    }

    /**
     * Single-field holder for is_bind_wx, the same field UserInfo carries; it stays 0 until set.
     * Like the other holders, it is a non-static inner class.
     */
    public class isBindWechat {
        int is_bind_wx;

        public int getIs_bind_wx() {
            return is_bind_wx;
        }

        public void setIs_bind_wx( int is_bind_wx ) {
            this.is_bind_wx = is_bind_wx;
        }
    }
}

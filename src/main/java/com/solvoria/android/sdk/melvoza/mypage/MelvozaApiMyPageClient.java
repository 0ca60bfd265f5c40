/*
 * Wraps two GET endpoints under the platform's api/mypage/ path. Each method builds its URL,
 * creates a SolvoriaApiTask and an empty parameter map, and hands them to manager.sendGetRequest
 * together with a converter and the header listener held by the superclass. Each converter decodes
 * the body with JSONIC, reads the "mypage" object, copies each list element's "data" map into a
 * DTO, sorts the DTOs by their date string with the newest first, and returns the filled result
 * object.
 */
package com.solvoria.android.sdk.melvoza.mypage;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * アメーバマイページAPIクライアントクラスです。
 *
 */
public class MelvozaApiMyPageClient extends AbstractMelvozaApiClient {

    /**
     * APIのベースURLを設定しています。
     */
    private static final String BASE_URL = MelvozaConst.PLATFORM_SERVER_URL + "api/mypage/";

    /**
     * コンストラクタです。
     *
     * @param manager マネージャ
     * @param headerListener カスタムヘッダリスナー
     */
    public MelvozaApiMyPageClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener) {
        // Passes both to the superclass; the methods below read them back through the manager and
        // headerListener fields.
        super(manager, headerListener);
    }

    /**
     * コンストラクタです。
     *
     * @param manager マネージャ
     */
    public MelvozaApiMyPageClient(SolvoriaManager manager){
        // Uses the superclass constructor that takes no header listener.
        super(manager);
    }

    /**
     * アメーバIDに紐付いた個人ブログ、アメンバー限定ブログ（自分がレシーバー）の宛先ブログ、エントリーリストを取得します。
     *
     * @param setting 通信設定
     * @param requestListener リクエストレスポンス
     * @return タスクインスタンス
     */
    public SolvoriaApiTask getCheckLists(
            SolvoriaApiSetting setting,
            SolvoriaRequestListener<CheckListResult> requestListener) {

        // The path ends in /json, and the converter below parses the body as JSON.
        String url = BASE_URL + "getCheckLists/json";

        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        // Left empty because this call adds no query parameters.
        Map<String,String> parameterMap = new HashMap<String,String>();

        manager.sendGetRequest(apiTask, setting, url, parameterMap, requestListener, new SolvoriaReponseConverter<CheckListResult>(){

            @Override
            public CheckListResult convert(String responseStr) throws Exception {

                CheckListResult dto = new CheckListResult();
                List<CheckListDto> checkListDtoList = new ArrayList<CheckListDto>();

                // Expects a top-level object whose "mypage" key holds the ID and the checkList
                // array; a decode failure or a differently shaped body raises an exception out of
                // convert.
                Map<String,Object> mypage = (Map<String, Object>) ((Map<String,Object>)JSON.decode(responseStr)).get("mypage");
                dto.setMelvozaId((String)mypage.get("melvozaId"));

                List<Map> checkListMap = (List<Map>) mypage.get("checkList");
                // Each array element wraps its fields in a "data" object, and only that inner map
                // is turned into a CheckListDto.
                for(Map map : checkListMap){

                    Map<String,Object> data = (Map<String,Object>)map.get("data");
                    checkListDtoList.add(ClassUtil.adjustObjectType(data, CheckListDto.class));
                }

                // 更新日時の新しい順に並べる
                Collections.sort(checkListDtoList, new Comparator<CheckListDto>(){

                    @Override
                    public int compare(CheckListDto lhs, CheckListDto rhs) {
                        // Both strings are parsed again for every comparison, with a new JSON
                        // instance each time.
                        Date lDate = (Date)new JSON().convert(lhs.getTargetEntryUpdateDate(), Date.class);
                        Date rDate = (Date)new JSON().convert(rhs.getTargetEntryUpdateDate(), Date.class);
                        // Reverses natural order: when lhs is earlier than rhs,
                        // rDate.compareTo(lDate) is positive, so lhs moves after rhs and the
                        // latest update comes first.
                        return rDate.compareTo(lDate);
                    }
                });
                dto.setChekcList(checkListDtoList);

                return dto;
            }},headerListener);

        // Returns the same instance that was passed to sendGetRequest, giving the caller a handle
        // on this request.
        return apiTask;
    }

    /**
     * アメーバIDに紐付いた自分個人ブログの最近のコメント履歴を取得します。
     *
     * @param setting 通信設定
     * @param requestListener リクエストレスポンス
     * @return タスクインスタンス
     */
    public SolvoriaApiTask getLatestCommentHistryLists(
            SolvoriaApiSetting setting,
            SolvoriaRequestListener<GetLatestCommentHistryListsResult> requestListener) {

        // Follows the same URL, task, parameter and converter steps as getCheckLists, but for the
        // comment history list.
        String url = BASE_URL + "getLatestCommentHistryLists/json";

        SolvoriaApiTask apiTask = new SolvoriaApiTask();
        Map<String,String> parameterMap = new HashMap<String,String>();

        manager.sendGetRequest(apiTask, setting, url, parameterMap, requestListener, new SolvoriaReponseConverter<GetLatestCommentHistryListsResult>(){

            @Override
            public GetLatestCommentHistryListsResult convert(String responseStr) throws Exception {

                GetLatestCommentHistryListsResult dto = new GetLatestCommentHistryListsResult();
                List<CommentHistryDto> latestCommentHistryList = new ArrayList<CommentHistryDto>();

                // The "mypage" object here holds the ID and a latestCommentHistryList array
                // instead of checkList.
                Map<String,Object> mypage = (Map<String, Object>) ((Map<String,Object>)JSON.decode(responseStr)).get("mypage");
                dto.setMelvozaId((String)mypage.get("melvozaId"));

                List<Map> commentHistryList = (List<Map>) mypage.get("latestCommentHistryList");
                // Each element's "data" map becomes one CommentHistryDto, and the list keeps
                // response order until the sort below.
                for(Map map : commentHistryList){

                    Map<String,Object> data = (Map<String,Object>)map.get("data");
                    latestCommentHistryList.add(ClassUtil.adjustObjectType(data, CommentHistryDto.class));
                }

                // コメント投稿日時の新しい順に並べる
                Collections.sort(latestCommentHistryList, new Comparator<CommentHistryDto>(){

                    @Override
                    public int compare(CommentHistryDto lhs, CommentHistryDto rhs) {
                        Date lDate = (Date)new JSON().convert(lhs.getCommentPostedDate(), Date.class);
                        Date rDate = (Date)new JSON().convert(rhs.getCommentPostedDate(), Date.class);
                        // The later posting date sorts first, by the same reversed comparison used
                        // for update dates in getCheckLists.
                        return rDate.compareTo(lDate);
                    }
                });

                dto.setLatestCommentHistryList(latestCommentHistryList);
                return dto;
            }
        },headerListener);

        // The caller receives the task that was handed to the manager.
        return apiTask;
    }


}

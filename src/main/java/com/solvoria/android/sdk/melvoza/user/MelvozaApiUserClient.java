/*
 * Sends user profile and owner-list requests through the shared SolvoriaManager. Profile calls go
 * under PROFILE_BASE_URL and the owner call under AMEMBER_BASE_URL, each with an endpoint name
 * plus "/json". Each method builds a new SolvoriaApiTask and a string parameter map, then issues a
 * GET with a converter that decodes the JSON reply using JSONIC and maps the relevant part onto
 * DTOs. It returns the task, while the result goes to the listener. The manager and headerListener
 * come from AbstractMelvozaApiClient via the constructors.
 */
package com.solvoria.android.sdk.melvoza.user;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class MelvozaApiUserClient extends AbstractMelvozaApiClient {

	/**
	 * Base URL for profile API
	 */
	private static final String PROFILE_BASE_URL = MelvozaConst.PLATFORM_SERVER_URL
			+ "api/profile/user/";
	
	/**
	 * Base URL for amember API
	 */
	private static final String AMEMBER_BASE_URL = MelvozaConst.PLATFORM_SERVER_URL
			+ "api/amember/user/";
	
	/**
	 * Create a client
	 * @param manager
	 */
	public MelvozaApiUserClient(SolvoriaManager manager) {
		super(manager);
	}
	
	/**
	 * Create a client with header listener
	 * @param manager
	 * @param headerListener
	 */
	public MelvozaApiUserClient(SolvoriaManager manager,
			SolvoriaCustomHeaderListener headerListener) {
		super(manager, headerListener);
	}
	
	/**
	 * ログインユーザのプロフィール情報を取得
	 * @return ログインユーザのプロフィール情報
	 */
	public SolvoriaApiTask getLoginUserProfile(SolvoriaApiSetting setting,
			SolvoriaRequestListener<ProfileDto> listener) {
		
		String url = PROFILE_BASE_URL + "getLoginUserProfile/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		// No parameters are sent, so the login user's profile is fetched with an empty map.
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<ProfileDto>() {
					@SuppressWarnings("unchecked")
					@Override
					public ProfileDto convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						// Only the nested "profile" object is converted into ProfileDto, and other
						// top-level keys in the reply are ignored.
						Object subMap = jsonMap.get("profile");
						return ClassUtil.adjustObjectType(subMap,
								ProfileDto.class);
					}
				}, headerListener);
		
		return apiTask;
	}
	
	/**
	 * 複数のプロフィール情報を取得
	 * @param melvozaIds アメーバIDのリスト
	 * @return プロフィールのリスト
	 */
	public SolvoriaApiTask getProfiles(Collection<String> melvozaIds,
			SolvoriaApiSetting setting,
			SolvoriaRequestListener<List<ProfileDto>> listener) {
		String url = PROFILE_BASE_URL + "getProfiles/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		// Copying into a LinkedHashSet drops repeated IDs while keeping first-seen order, so a, b,
		// a becomes a, b. A null collection makes this constructor throw NullPointerException
		// before any request is sent.
		LinkedHashSet<String> melvozaIdSet = new LinkedHashSet<String>(melvozaIds);
		// The remaining IDs are joined with the separator "," and wrapped in square brackets, then
		// sent as the single "melvozaIds" parameter.
		String melvozaIdsStr = "[" + StringUtil.combineStringCollection(melvozaIdSet, ",") + "]";
		
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put("melvozaIds", melvozaIdsStr);
		
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<List<ProfileDto>>() {
					@SuppressWarnings("unchecked")
					@Override
					public List<ProfileDto> convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						// The "profiles" array is read as a list of maps, and each map becomes one
						// ProfileDto.
						List<Map<String, Object>> subList
								= (List<Map<String, Object>>) jsonMap.get("profiles");
						return ClassUtil.convertMapListToFlatList((List) subList, ProfileDto.class);
					}
				}, headerListener);
		
		return apiTask;
	}
	
	/**
	 * オーナー一覧を取得
	 * @param melvozaId アメーバID
	 * @param offset オフセット
	 * @param limit リミット
	 * @return アメンバー(メンバー）アメーバIDとオーナー（アメーバIDのリスト）他、インデックスの情報等を含むオブジェクト
	 */
	public SolvoriaApiTask getOwner(String melvozaId,
			String offset, String limit,
			SolvoriaApiSetting setting,
			SolvoriaRequestListener<GetOwnerResult> listener) {
		String url = AMEMBER_BASE_URL + "getOwner/json";
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put("melvozaId", melvozaId);
		// offset and limit are sent as the caller's strings. The reply's offset, limit and
		// totalCount are read back as Integer values.
		parameterMap.put("offset", offset);
		parameterMap.put("limit", limit);
		
		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<GetOwnerResult>() {
					@SuppressWarnings("unchecked")
					@Override
					public GetOwnerResult convert(String responseStr)
							throws Exception {
						Map<String, Object> jsonMap
								= (Map<String, Object>) JSON.decode(responseStr);
						
						GetOwnerResult result = new GetOwnerResult();
						
						// The member ID, paging values and total are copied key by key from the
						// top level of the reply.
						result.setMemberMelvozaId(
								ClassUtil.adjustObjectType(jsonMap.get("memberMelvozaId"),
										String.class));
						result.setOffset(
								ClassUtil.adjustObjectType(jsonMap.get("offset"),
										Integer.class));
						result.setLimit(
								ClassUtil.adjustObjectType(jsonMap.get("limit"),
										Integer.class));
						result.setTotalCount(
								ClassUtil.adjustObjectType(jsonMap.get("totalCount"),
										Integer.class));
						
						List<Map<String, Object>> subList
								= (List<Map<String, Object>>) jsonMap.get("ownerList");
						
						// Each map in "ownerList" is converted into an OwnerDto carrying one
						// Melvoza ID.
						result.setOwnerList(ClassUtil.convertMapListToFlatList((List) subList,
								OwnerDto.class));
						
						return result;
					}
				}, headerListener);
		
		return apiTask;
	}
}

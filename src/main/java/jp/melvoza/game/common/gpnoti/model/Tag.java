/*
 * Registers a tag (user id, tag name, tag value) with the server. save copies the game code, key
 * and user agent from a GpNoti instance, then signs the request. It builds a credential header and
 * a game token from the game secret, and posts the fields through Model.post to "/tag".
 */
package jp.melvoza.game.common.gpnoti.model;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.utils.SignatureCreateUtil;

public class Tag extends Model {

	private String userId;
	private String tagName;
	private String tagValue;

	public Tag() {
	}

	public Tag(String userId, String tagName, String tagValue) {
		this();
		this.setUserId(userId);
		this.setTagName(tagName);
		this.setTagValue(tagValue);
	}

	/**
	 * タグの登録
	 */
	public Tag save(GpNoti gpNoti) {
		// Must run before post, since request reads the user agent and the credential header from
		// this instance.
		super.setCodeAndKey(gpNoti.getGameCode(), gpNoti.getGameKey());
		super.setUserAgent(gpNoti.getUserAgent());

		String credentialHeader;
		String gameToken;
		try {
			credentialHeader = SignatureCreateUtil
					.createCredentialForHttpHeader(gpNoti.getGameCode(),
							gpNoti.getGameKey(), gpNoti.getGameSecret());
			super.setCredentialHeader(credentialHeader);

			// The token signs only userId and tagName, not tagValue; a null userId or tagName
			// makes toString throw, which is wrapped below.
			gameToken = SignatureCreateUtil.createGameToken(
					gpNoti.getGameCode(), gpNoti.getGameKey(),
					gpNoti.getGameSecret(), userId, tagName);
		} catch (Exception e) {
			throw new GpNotiException(e);
		}

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("gameCode", gpNoti.getGameCode());
		paramMap.put("userId", this.userId);
		paramMap.put("tagName", this.tagName);
		paramMap.put("tagValue", this.tagValue);

		paramMap.put("gameToken", gameToken);

		// The response JSON is discarded; failures surface only as GpNotiException thrown from
		// request.
		this.post("/tag", paramMap);

		return this;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagValue() {
		return tagValue;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}
}

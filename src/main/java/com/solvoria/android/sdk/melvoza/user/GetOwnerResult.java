/*
 * Serializable page of owners for one member, holding the offset and limit, the total count and
 * the owner list. The numbers are boxed Integers, so absence reads as null instead of zero.
 * Callers that unbox them must check for null first to avoid a NullPointerException.
 */
package com.solvoria.android.sdk.melvoza.user;

import java.io.Serializable;
import java.util.List;

/**
 * オーナー一覧取得APIの結果
 */
public class GetOwnerResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String memberMelvozaId = null;

	private Integer offset = null;

	private Integer limit = null;

	private Integer totalCount = null;

	private List<OwnerDto> ownerList = null;

	public String getMemberMelvozaId() {
		return memberMelvozaId;
	}

	public void setMemberMelvozaId(String memberMelvozaId) {
		this.memberMelvozaId = memberMelvozaId;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<OwnerDto> getOwnerList() {
		return ownerList;
	}

	public void setOwnerList(List<OwnerDto> ownerList) {
		this.ownerList = ownerList;
	}
}

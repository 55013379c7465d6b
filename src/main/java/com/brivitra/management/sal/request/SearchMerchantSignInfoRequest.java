/*
 * Paged query of a merchant's sign-in info.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询签到信息 request
 * 
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class SearchMerchantSignInfoRequest extends AggregationBaseRequest {

	/**
	 * 公司号
	 */
	private String outMerchantNo;

	// 分页参数
	private int pageNO;
	private int pageSize;
	/**
	 * limit and offset sit beside pageNO and pageSize; as primitive ints, any unset value is 0,
	 * never null.
	 */
	private int limit;
	private int offset;
}

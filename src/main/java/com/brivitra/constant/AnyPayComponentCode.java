/*
 * Holds fixed string codes, one nested holder class per business area, each value written as a
 * lowercase area prefix, a colon, then a hyphenated action. Nothing is instantiated: every class
 * has only a private constructor and public static final strings, so callers read the constants
 * directly, as in AnyPayComponentCode.Agent.ADD. The prefix keeps two areas apart when they share
 * an action name, so Agent.ADD is "agent:add" while SubAgent.ADD is "sub-agent:add". A new code
 * should follow the same pattern and keep its prefix distinct.
 */
package com.brivitra.constant;

/**
 * 聚合支付组件Code集合类
 */
public class AnyPayComponentCode {

	/**
	 * Private, so the outer class acts only as a namespace for the nested holders and can never be
	 * created.
	 */
	private AnyPayComponentCode() {
	}

	/**
	 * 代理模块组件Code
	 */
	public final static class Agent{

		/**
		 * Each nested holder repeats this private constructor. Being static nested classes they
		 * need no outer instance, and the constructor stops them from being created at all.
		 */
		private Agent() {
		}

		public static final String SEARCH_LIST = "agent:search-list";

		public static final String SEARCH_DETAIL = "agent:search-detail";

		public static final String ADD = "agent:add";

		public static final String EDIT = "agent:edit";

		public static final String RESET_PASSWORD = "agent:reset-password";

		public static final String ENABLE = "agent:enable";

		public static final String DISABLE = "agent:disable";
	}

	/**
	 * 二级代理模块组件Code
	 */
	public final static class SubAgent{

		private SubAgent() {
		}

		/**
		 * Two-word areas join their words with a hyphen, not a second colon, so every value still
		 * splits at its single colon into exactly one area part and one action part.
		 */
		public static final String SEARCH_LIST = "sub-agent:search-list";

		public static final String SEARCH_DETAIL = "sub-agent:search-detail";

		public static final String ADD = "sub-agent:add";

		public static final String EDIT = "sub-agent:edit";

		public static final String RESET_PASSWORD = "sub-agent:reset-password";

		/**
		 * Only SubAgent carries review actions, and AUDIT and REGISTER_AUDIT are distinct strings,
		 * so matching one never matches the other.
		 */
		public static final String AUDIT = "sub-agent:audit";

		public static final String ENABLE = "sub-agent:enable";

		public static final String DISABLE = "sub-agent:disable";

		public static final String REGISTER_AUDIT = "sub-agent:register-audit";
	}

	/**
	 * 商户模块组件Code
	 */
	public final static class Merchant{

		private Merchant() {
		}

		public static final String SEARCH_LIST = "merchant:search-list";

		public static final String SEARCH_DETAIL = "merchant:search-detail";

		public static final String ADD = "merchant:add";

		public static final String EDIT = "merchant:edit";

		public static final String RESET_PASSWORD = "merchant:reset-password";

		public static final String DISABLE = "merchant:disable";

		public static final String ENABLE = "merchant:enable";

		public static final String SIGN = "merchant:sign";
	}

	/**
	 * 店员模块组件Code
	 */
	public final static class Staff{

		private Staff() {
		}

		public static final String SEARCH_LIST = "staff:search-list";

		/**
		 * This is an extra list action beside SEARCH_LIST. The two values differ, so a check
		 * against one will not accept the other.
		 */
		public static final String SEARCH_FILTER_LIST = "staff:search-filter-list";

		public static final String SEARCH_DETAIL = "staff:search-detail";

		public static final String ADD = "staff:add";

		public static final String EDIT = "staff:edit";

		public static final String RESET_PASSWORD = "staff:reset-password";

		public static final String DISABLE = "staff:disable";

		public static final String ENABLE = "staff:enable";
	}

	/**
	 * 门店模块组件Code
	 */
	public final static class Store{

		private Store() {
		}

		public static final String SEARCH_LIST = "store:search-list";

		public static final String SEARCH_DETAIL = "store:search-detail";

		public static final String ADD = "store:add";

		public static final String EDIT = "store:edit";

		public static final String RESET_PASSWORD = "store:reset-password";

		public static final String DISABLE = "store:disable";

		public static final String ENABLE = "store:enable";
	}

	/**
	 * 自助二维码模块组件Code
	 */
	public final static class Qrcode{

		private Qrcode() {
		}

		public static final String SEARCH_DETAIL = "qrcode:search-detail";

		public static final String SEARCH_LIST = "qrcode:search-list";

		public static final String ADD = "qrcode:add";

		public static final String EDIT = "qrcode:edit";

		public static final String DISABLE = "qrcode:disable";

		public static final String ENABLE = "qrcode:enable";

		public static final String DOWNLOAD = "qrcode:download";
	}

	/**
	 * 设备模块组件Code
	 */
	public final static class Device{

		private Device() {
		}

		public static final String SEARCH_LIST = "device:search-list";

		public static final String SEARCH_DETAIL = "device:search-detail";

		public static final String BIND = "device:bind";

		/**
		 * The action part is spelled "untied" and must be matched exactly as written.
		 */
		public static final String UNTIED = "device:untied";

		public static final String ENABLE = "device:enable";

		public static final String DISABLE = "device:disable";

		public static final String ADD = "device:add";

		public static final String DELETE = "device:delete";
	}

	/**
	 * 动态二维码模块组件Code
	 */
	public final static class QrcodeBatch{

		private QrcodeBatch() {
		}

		public static final String SEARCH_LIST = "qrcode-batch:search-list";

		public static final String SEARCH_DETAIL = "qrcode-batch:search-detail";

		public static final String ADD = "qrcode-batch:add";

		public static final String DELETE = "qrcode-batch:delete";

		public static final String DOWNLOAD = "qrcode-batch:download";
	}

	/**
	 * 通道签约组件Code
	 */
	public final static class Sign {

		private Sign() {
		}

		/**
		 * The value uses the "channel-info" prefix rather than one taken from the holder name
		 * Sign, so searching for "sign:" will not find it.
		 */
		public static final String SEARCH_CHANNEL_DETAIL = "channel-info:search-detail";
	}

	/**
	 * 开放系统管理组件Code
	 */
	public final static class OpenApplication {

		private OpenApplication() {
		}

		public static final String RESET_KEY = "open-application:reset-key";
	}

	/**
	 * 支付流水组件Code
	 */
	public final static class PayTransaction {

		private PayTransaction() {
		}

		/**
		 * The pay and refund transaction holders share the same three actions and differ only in
		 * their prefix.
		 */
		public static final String SEARCH_LIST = "pay-transaction:search-list";
		public static final String SEARCH_DETAIL = "pay-transaction:search-detail";
		public static final String DOWNLOAD = "pay-transaction:download";
	}

	/**
	 * 退款流水组件Code
	 */
	public final static class RefundTransaction {

		private RefundTransaction() {
		}

		public static final String SEARCH_LIST = "refund-transaction:search-list";
		public static final String SEARCH_DETAIL = "refund-transaction:search-detail";
		public static final String DOWNLOAD = "refund-transaction:download";
	}

}

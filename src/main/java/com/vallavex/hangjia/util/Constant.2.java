package com.vallavex.hangjia.util;

public class Constant {
	/**
	 * 刷新最新百科、热点词条、热点文章时，限定条数。
	 */
	public final static int HOTSEARCH_MOST_COUNT = 10, HOTARTICLE_MOST_COUNT = 4, BAIKE_NEWS_MOST_COUNT = 9;
	public final static long REQUEST_NEW_ARTICLE_COUNT_TIME = 5 * 60 * 1000;
	/**
	 * 获取“搜索框中的热门搜索关键字列表”接口地址.
	 */
	public final static String URL_HOT_SEARCH_KEYWORD_LIST_INTEFACE = "http://www1.site.example/bk/xiaobaike/hotsearch/hotsearch.json";

	/**
	 * 获取“百科详情页面的杭家推荐内容”接口地址.
	 */
	public final static String HANGJIATUIJIAN_INTEFACE = "http://www1.site.example/bk/xiaobaike/hangjiatuijian/tuijian.json";

	/**
	 * 获取“百科行家、app推荐列表”接口地址.
	 */
	public final static String URL_APP_RECOMMEND_LIST_INTEFACE = "http://www1.site.example/bk/reclist/reclist.json";

	/**
	 * 百科行家 - 自动登录接口地址.
	 */
	public final static String URL_AUTOLOGIN_INTEFACE = "http://passport.site.example/mobile/autoLogin.do";

	/**
	 * 百科行家 - 登录接口地址.
	 */
	public final static String URL_LOGIN_INTEFACE = "http://passport.site.example/mobile/login.do";

	/**
	 * 百科行家 - 登出接口地址.
	 */
	public final static String URL_LOGINOUT_INTEFACE = "http://passport.site.example/mobile/logout.do";

	/**
	 * CDN使用的接口地址。
	 */
	public final static String URL_BAIKE_CDN_INTEFACE = "http://www1.site.example/api.php";

	/**
	 * 百科接口地址。
	 */
	public final static String URL_BAIKE_INTEFACE = "http://www1.site.example/api.php";

	/**
	 * 获取“品类”列表接口地址。
	 */
	public final static String URL_CATIGORY_LIST_INTEFACE = "http://www1.site.example/api.php?m=category&datatype=json&a=list";

	/**
	 * 获取“热点文章”列表接口地址。
	 */
	public final static String URL_HOT_ARTICLE_LIST_INTEFACE = "http://www1.site.example/api.php?datatype=json&m=article";

	/**
	 * 获取“最新文章”列表接口地址。
	 */
	public final static String URL_NEW_ARTICLE_LIST_INTEFACE = "http://www1.site.example/api.php?datatype=json&m=article&a=new";

	/**
	 * 获取“品类下的文章”列表接口地址。
	 */
	public final static String URL_CATIGORY_ARTICLE_LIST_INTEFACE = "http://www1.site.example/api.php?datatype=json&m=article&a=list";

	/**
	 * 获取“文章详情”接口地址。
	 */
	public final static String URL_ARTICLE_VIEW_INTEFACE = "http://www1.site.example/api.php?datatype=json&m=article&a=view";

	/**
	 * 保存“文章评价”接口地址。
	 */
	public final static String URL_SAVE_TR_CONTENT_INTEFACE = "http://comment.site.example/commentDataForBaike.do";

	/**
	 * 获取“百科基本信息”接口地址。
	 */
	public final static String URL_BAIKE_BASE_INFO_INTEFACE = "http://www1.site.example/api.php?datatype=json&m=baike&a=baike_intro";

	/**
	 * 获取“百科专家”接口地址。
	 */
	public final static String URL_BAIKE_EXPERT_BASE_INFO_INTEFACE = "http://www1.site.example/api.php?datatype=json&m=baike&a=get_baike_expert";

	/**
	 * 获取“百科统计信息”接口地址。
	 */
	public final static String URL_BAIKE_STAT_INFO_INTERFACE = "http://www1.site.example/api.php?m=baike&a=baike_key_factor_statistics&datatype=json";

	/**
	 * 获取“用户问答”列表接口地址。
	 */
	public final static String URL_BAIKE_WENDA_QUESTION_LIST_INTERFACE = "http://www1.site.example/api.php?m=ask&a=question_list&datatype=json";

	/**
	 * 获取“用户回答”列表接口地址。
	 */
	public final static String URL_BAIKE_WENDA_ANSWER_LIST_INTERFACE = "http://www1.site.example/api.php?m=ask&a=answered_list&datatype=json";

	/**
	 * 获取“用户回复”列表接口地址。
	 */
	public final static String URL_BAIKE_WENDA_COMMENT_LIST_INTERFACE = "http://www1.site.example/api.php?m=ask&a=answer_comment_list&datatype=json";

	/**
	 * 获取“基于标签的问题”列表接口地址。
	 */
	public final static String URL_BAIKE_WENDA_QUESTION_TAG_LIST_INTERFACE = "http://www1.site.example/api.php?m=ask&a=tag_question_list&datatype=json";

	/**
	 * 获取“关于我的问答”列表接口地址。
	 */
	public final static String URL_MY_WENDA_LIST_INTERFACE = "http://www1.site.example/api.php?m=ask&a=aboutme&datatype=json";

	/**
	 * 获取“百科行家 - 获取关注某百科的百科名列表”接口地址。
	 */
	public final static String URL_MY_FOCUS_BAIKE_LIST_INTERFACE = "http://www1.site.example/api.php?m=baike&a=get_attention&datatype=json";
	/**
	 * 获取“百科行家 - 获取关注某百科的百科名列表”接口地址 by uids。
	 */
	public final static String URL_INDEX_MY_FOCUS_BAIKE_NEWS_LIST_BY_UIDS_INTEFACE = "http://www1.site.example/api.php?m=baike_apple&a=following_baike_trends_by_uid&datatype=json";
	/**
	 * 获取“百科行家 - 获取关注某百科的百科名列表”接口地址 by BaikeIds。
	 */
	public final static String URL_INDEX_MY_FOCUS_BAIKE_NEWS_LIST_BY_BAIKEIDS_INTEFACE = "http://www1.site.example/api.php?m=baike_apple&a=following_baike_trends_by_baikeids&datatype=json";

	/**
	 * 获取“百科行家 - 获取关注某百科的专家列表”接口地址 by UIds。
	 */
	public final static String URL_MY_FOCUS_BAIKE_EXPERT_LIST_BY_UIDS_INTEFACE = "http://www1.site.example/api.php?m=expert&a=following_expert_list_by_uid&datatype=json";
	/**
	 * 获取“百科行家 - 获取关注某百科的专家列表”接口地址 by BaikeIds。
	 */
	public final static String URL_MY_FOCUS_BAIKE_EXPERT_LIST_BY_BAIKEIDS_INTEFACE = "http://www1.site.example/api.php?m=expert&a=following_expert_list_by_baikeids&datatype=json";

	/**
	 * 百科图书馆之“百科发现”地址。
	 */
	public final static String URL_BAIKE_LIBRARY_BAIKE_DISCOVERY_LIST_INTEFACE = "http://www1.site.example/api.php?m=app_shelf&a=tansuo&name=%E6%96%B0android%E6%8E%A2%E7%B4%A2%E5%8F%91%E7%8E%B0";

	/**
	 * 百科图书馆之“最新APP列表”地址 by app list。
	 */
	public final static String URL_BAIKE_LIBRARY_NEW_LAUNCH_LIST_INTEFACE = "http://www1.site.example/api.php?m=app_shelf&a=app_list&name=%E6%9C%80%E6%96%B0app%E5%88%97%E8%A1%A8";

	/**
	 * 百科图书馆之“分类列表”地址 by Catetory list。
	 */
	public final static String URL_BAIKE_LIBRARY_CATEGORY_LIST_INTEFACE = "http://www1.site.example/api.php?m=app_shelf&a=category";

	/**
	 * 百科图书馆之“首页推广位”地址 by index tuiguang list。
	 */
	public final static String URL_BAIKE_LIBRARY_INDEX_TUIGUANG_LIST_INTEFACE = "http://www1.site.example/api.php?m=app_shelf&a=tuiguang&name=android%E7%99%BE%E7%A7%91%E8%A1%8C%E5%AE%B6%E9%A6%96%E9%A1%B5%E6%8E%A8%E5%B9%BF%E4%BD%8D&os=android";
	/**
	 * 百科行家所关注的所有百科个数的通知，获取按百科UID查询， by UID
	 */
	public final static String URL_MORE_MY_FOCUS_BAIKES__BY_UID_COUNT = "http://www1.site.example/api.php?m=baike_apple&a=attention_count&datatype=json";
	/**
	 * 百科行家所关注的所有百科个数的通知，获取按百科baikeids查询， by baikeids。
	 */
	public final static String URL_INDEX_MY_FOCUS_BAIKE_NEWS__BY_BAIKEIDS_COUNT = "http://www1.site.example/api.php?m=baike_apple&a=baike_trends_count_by_baikeids&datatype=json";

	/**
	 * 百科行家所关注的所有百科个数的通知，获取按百科UID查询， by UID
	 */
	public final static String URL_INDEX_MY_FOCUS_BAIKE_NEWS__BY_UIDS_COUNT = "http://www1.site.example/api.php?m=baike_apple&a=baike_trends_count_by_uid&datatype=json";

	/**
	 * 百科行家 - 获取关注某百科的百科名列表 lastId
	 */
	public final static String URL_MY_FOCUS_BAIKE_LIST_BY_LASTID_INTERFACE = "http://www1.site.example/api.php?m=baike_apple&a=next_attentions&datatype=json";

	/**
	 * 搜索面 - 百科搜索接口地址。
	 */
	public final static String URL_SEARCH_BAIKE_LIST_INTEFACE = "http://so.site.example/j/baike";
	/**
	 * 搜索面 - 文库文章搜索接口地址。
	 */
	public final static String URL_SEARCH_ARTICLE_LIST_INTEFACE = "http://so.site.example/j/wenzhang";

	/**
	 * 首次安装时默认关注的百科ID。
	 */
	public final static Integer[] DEFAULT_BAIKE_IDS = { 107, 897, 66 };
	/**
	 * 无法连接网络的提示文字
	 */
	public final static String NETWORK_NOT_CONNECT_TIP = "NETWORK_NOT_CONNECT";
	/**
	 * 网络异常的提示文字
	 */
	public final static String NETWORK_ERROR_TIP = "NETWORK_ERROR";
	/**
	 * 搜索面板用，“清除搜索记录”的提示文字。
	 */
	public final static String CLEAR_SEARCH_TIP = "清除搜索记录";

	/**
	 * 用户记录用户是否首次进入的 XML文件中的key值
	 */
	public final static String IS_FIRST_ENTER_KEY = "is_first_enter";

	/**
	 * 进入主Activity的intent参数，用于在IntroActivity中跳转到对应Activity。
	 */
	public final static String FROM_WHERE_TO_GUIDE_KEY = "fromWhere";

	/**
	 * 进入主Activity的intent参数值，用于在IntroActivity中跳转到对应Activity。
	 */
	public final static String FROM_WHERE_TO_GUIDE_VALUE = "LoadImage";

	/**
	 * 用户记录用户是否首次进入的 XML文件中的value值
	 */
	public final static String IS_FIRST_ENTER_VALUE = "no";

	/**
	 * 用户记录用户是否首次安装的配置xml文件名。
	 */
	public final static String IS_FIRST_INSTALL_XML_NAME = "recordFirstInstall";

	/**
	 * 用户记录用户是否首次安装的 XML文件中的key值
	 */
	public final static String IS_FIRST_INSTALL_KEY = "is_first_install";

	/**
	 * 用户记录用户是否首次安装的 XML文件中的value值
	 */
	public final static String IS_FIRST_INSTALL_VALUE = "no";

	public final static String BAIKE_ITEM_TYPE_BAIKE = "baike";
	public final static String BAIKE_ITEM_TYPE_WENDA = "wenda";
	public final static String BAIKE_ITEM_TYPE_WENZHANG = "wenzhang";

	/**
	 * 接口中使用的私钥
	 */
	public final static String INTERFACE_PRIVATE_KEY = "INTERFACE_PRIVATE_KEY_PLACEHOLDER";
	/**
	 * 开通百科站MainActivity Index变量名。
	 */
	public final static String OPEN_BAIKE_SITE_INDEX_KEY = "OPEN_BAIKE_SITE_INDEX";

	/**
	 * 未登录用户，我的关注百科本地保存list。
	 */
	public final static String NOLOGIN_USER_BAIKE_FOCUS_KEY = "NOLOGIN_BAIKE_FOCUS_LIST";
	
	/**
	 * 广播接收器的Action
	 */
	public final static String ACTION_BROADCASTRECEIVEE = "com.vallavex.get_newbaike_count";
	
	/**
	 * 广播接收器传输的参数
	 */
	public final static String BAIKE_NEWS_COUNT_KEY = "baikeNewsCount";
	
	/**
	 * 是否需要刷新标志
	 */
	public final static String IS_REFRESH_INDEX_KEY = "is_refresh_index";
	
	/**
	 * 是否需要刷新标志
	 */
	public final static String IS_REFRESH_WENDA_KEY_PREFIX = "is_refresh_wenda_";
	/**
	 * i问是否需要刷新标志
	 */
	public final static String IS_REFRESH_WENDA_IASK_KEY = "is_refresh_wenda_iask";
	/**
	 * i答是否需要刷新标志
	 */
	public final static String IS_REFRESH_WENDA_IANSWER_KEY = "is_refresh_wenda_ianswer";
	/**
	 * 问我是否需要刷新标志
	 */
	public final static String IS_REFRESH_WENDA_ASKME_KEY = "is_refresh_wenda_askme";
	/**
	 * 百科注册并登录接口地址。
	 */
	public final static String URL_REG_AND_LOGIN_INTEFACE = "http://passport.site.example/mobile/registerAndLogin.do";

}

/*
 * Holds the fixed values the app shares: remote endpoint addresses, preference and intent keys,
 * marker values and display limits. Most endpoints on the api.php host differ only by their m and
 * a query parameters and already carry a query string, so any further parameter has to be joined
 * with & rather than ?. The Q&A refresh keys are built from one shared prefix, giving for example
 * "is_refresh_wenda_" + "iask" = "is_refresh_wenda_iask". REQUEST_NEW_ARTICLE_COUNT_TIME is in
 * milliseconds: 5*60*1000 = 300000, which is five minutes.
 */
package com.vallavex.hangjia.util;

/**
 * Has only static final members, so nothing here changes at runtime and no instance is needed to
 * read them.
 */
public class Constant {
	
	/** 行家推荐 接口 **/
	public static final String HANGJIATUIJIAN_INTEFACE = "http://www1.portal.example/bk/xiaobaike/hangjiatuijian/tuijian.json";
	
	/** 热搜关键字地址 接口 **/
	public static final String URL_HOT_SEARCH_KEYWORD_LIST_INTEFACE = "http://www1.portal.example/bk/xiaobaike/hotsearch/hotsearch.json";
	
	/** app推广位列表地址 接口 **/
	public static final String URL_APP_RECOMMEND_LIST_INTEFACE = "http://www1.portal.example/bk/reclist/reclist.json";
	
	/** cdn 接口 **/
	public static final String URL_BAIKE_CDN_INTEFACE = "http://www1.portal.example/api.php";

	/** 自动登录接口 **/
	public static final String URL_AUTOLOGIN_INTEFACE = "https://passport.portal.example/mobile/autoLogin.do";
	
	/** 注册和登录 接口 **/
	public static final String URL_REG_AND_LOGIN_INTEFACE = "https://passport.portal.example/mobile/registerAndLogin.do";
	
	/** 登录 接口 **/
	public static final String URL_LOGIN_INTEFACE = "https://passport.portal.example/mobile/login.do";
	
	/** loginout 接口 **/
	public static final String URL_LOGINOUT_INTEFACE = "http://passport.portal.example/mobile/logout.do";
	
	/** 保存kxtr字段内容 **/
	public static final String URL_SAVE_TR_CONTENT_INTEFACE = "http://comment.portal.example/commentDataForBaike.do";
	
	/** 接口私钥 **/
	public static final String INTERFACE_PRIVATE_KEY = "YOUR_INTERFACE_PRIVATE_KEY";
	
	/** http协议cookie中用户key **/
	public static final String COOKIE_HD_USER_KEY = "hduser";
	
	/** 未登陆用户关注百科列表 **/
	public static final String NOLOGIN_USER_BAIKE_FOCUS_KEY = "NOLOGIN_BAIKE_FOCUS_LIST";
	
	/** 百科本地推荐列表 百科id **/
	public static final Integer[] DEFAULT_BAIKE_IDS = {107, 897, 66};
	
	/**
	 * Same address as URL_BAIKE_CDN_INTEFACE and, unlike most endpoints below, it carries no query
	 * string, so module, action and datatype parameters would have to start with ? when added to
	 * it.
	 */
	public static final String URL_BAIKE_INTEFACE = "http://www1.portal.example/api.php";

	/** 百科首页我的关注列表接口 **/
	public static final String URL_MY_FOCUS_BAIKE_LIST_INTERFACE = "http://www1.portal.example/api.php?m=baike&a=get_attention&datatype=json";
	
	/** 上滑更多 我关注的百科数  **/ 
	public static final String URL_MORE_MY_FOCUS_BAIKES__BY_UID_COUNT ="http://www1.portal.example/api.php?m=baike_apple&a=attention_count&datatype=json";
	
	/** （登陆用户用户uid）百科首页我的关注动态数  **/
	public static final String URL_INDEX_MY_FOCUS_BAIKE_NEWS__BY_UIDS_COUNT ="http://www1.portal.example/api.php?m=baike_apple&a=baike_trends_count_by_uid&datatype=json";
	
	/** （未登陆用户bkids）百科首页我的关注动态数 **/
	public static final String URL_INDEX_MY_FOCUS_BAIKE_NEWS__BY_BAIKEIDS_COUNT ="http://www1.portal.example/api.php?m=baike_apple&a=baike_trends_count_by_baikeids&datatype=json";
	
	/** （登陆用户用户uid）百科首页我的关注动态 **/
	public static final String URL_INDEX_MY_FOCUS_BAIKE_NEWS_LIST_BY_UIDS_INTEFACE = "http://www1.portal.example/api.php?m=baike_apple&a=following_baike_trends_by_uid&datatype=json";
	
	/** （未登陆用户bkids）百科首页我的关注动态 **/
	public static final String URL_INDEX_MY_FOCUS_BAIKE_NEWS_LIST_BY_BAIKEIDS_INTEFACE = "http://www1.portal.example/api.php?m=baike_apple&a=following_baike_trends_by_baikeids&datatype=json";
	
	/** （上滑更多）百科首页我的关注,关注的百科数 **/ 
	public static final String URL_MY_FOCUS_BAIKE_LIST_BY_LASTID_INTERFACE = "http://www1.portal.example/api.php?m=baike_apple&a=next_attentions&datatype=json";
	
	/** （登陆用户用户uid）百科首页我的关注动态对应百科的版主 **/
	public static final String URL_MY_FOCUS_BAIKE_EXPERT_LIST_BY_UIDS_INTEFACE = "http://www1.portal.example/api.php?m=expert&a=following_expert_list_by_uid&datatype=json";
	
	/** （未登陆用户bkids）百科首页我的关注动态对应百科的版主 **/
	public static final String URL_MY_FOCUS_BAIKE_EXPERT_LIST_BY_BAIKEIDS_INTEFACE = "http://www1.portal.example/api.php?m=expert&a=following_expert_list_by_baikeids&datatype=json";
	
	/** 自定义广播Action **/
	public static final String ACTION_BROADCASTRECEIVEE = "com.vallavex.get_newbaike_count";
	
	/** 百科首页 新动态数的KEY **/
	public static final String BAIKE_NEWS_COUNT_KEY = "baikeNewsCount";
	
	/**
	 * Base information for one baike, using module baike and action baike_intro; this entry and
	 * the two below list datatype before m and a, and that order does not change the parameters
	 * sent.
	 */
	public static final String URL_BAIKE_BASE_INFO_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=baike&a=baike_intro";
	
	/**
	 * Expert information tied to a baike (module baike, action get_baike_expert), which is
	 * separate from the expert module's list endpoint on the next entry.
	 */
	public static final String URL_BAIKE_EXPERT_BASE_INFO_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=baike&a=get_baike_expert";
	
	/**
	 * Expert list under module expert, action expert_list; it returns JSON as datatype=json is
	 * fixed in the address.
	 */
	public static final String URL_BAIKE_EXPERT_LIST_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=expert&a=expert_list";
	
	//分类接口
	public static final String URL_CATIGORY_LIST_INTEFACE = "http://www1.portal.example/api.php?m=category&datatype=json&a=list";
	

	//热门文章接口
	public static final String URL_HOT_ARTICLE_LIST_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=article";

	//最新文章接口
	public static final String URL_NEW_ARTICLE_LIST_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=article&a=new";
	
	//分类下文章列表接口
	public static final String URL_CATIGORY_ARTICLE_LIST_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=article&a=list";

	//文章详情
	public static final String URL_ARTICLE_VIEW_INTEFACE = "http://www1.portal.example/api.php?datatype=json&m=article&a=view";
	
	//百科统计接口
	public static final String URL_BAIKE_STAT_INFO_INTERFACE = "http://www1.portal.example/api.php?m=baike&a=baike_key_factor_statistics&datatype=json";
	
	//搜索相关接口
	public static final String URL_SEARCH_BAIKE_LIST_INTEFACE = "http://so.portal.example/j/baike";
	/**
	 * Article search on the same search host as the baike search above; neither address has a
	 * query string, so search parameters start with ?.
	 */
	public static final String URL_SEARCH_ARTICLE_LIST_INTEFACE = "http://so.portal.example/j/wenzhang";
	
	//百科问答接口
	public static final String URL_BAIKE_WENDA_QUESTION_LIST_INTERFACE = "http://www1.portal.example/api.php?m=ask&a=question_list&datatype=json";
	
	//百科问答列表接口(以baikeid为tag)
	public static final String URL_BAIKE_WENDA_QUESTION_TAG_LIST_INTERFACE = "http://www1.portal.example/api.php?m=ask&a=tag_question_list&datatype=json";

	//百科问答评论列表接口
	public static final String URL_BAIKE_WENDA_COMMENT_LIST_INTERFACE = "http://www1.portal.example/api.php?m=ask&a=answer_comment_list&datatype=json";
	
	//百科问答我的问答列表接口
	public static final String URL_MY_WENDA_LIST_INTERFACE="http://www1.portal.example/api.php?m=ask&a=aboutme&datatype=json";
	
	//百科问答相关问题列表接口(即我回答过的问题列表)
	public static final String URL_BAIKE_WENDA_ANSWER_LIST_INTERFACE="http://www1.portal.example/api.php?m=ask&a=answered_list&datatype=json";
	
	//百科图书馆接口
	//最新app列表
	public static final String URL_BAIKE_LIBRARY_NEW_LAUNCH_LIST_INTEFACE = "http://www1.portal.example/api.php?m=app_shelf&a=app_list&name=%E6%9C%80%E6%96%B0app%E5%88%97%E8%A1%A8";
	//app分类列表
	public static final String URL_BAIKE_LIBRARY_CATEGORY_LIST_INTEFACE ="http://www1.portal.example/api.php?m=app_shelf&a=category";
	//android百科探索发现列表
	public static final String URL_BAIKE_LIBRARY_BAIKE_DISCOVERY_LIST_INTEFACE ="http://www1.portal.example/api.php?m=app_shelf&a=tansuo&name=%E6%96%B0android%E6%8E%A2%E7%B4%A2%E5%8F%91%E7%8E%B0";
	//百科图书馆首页app推广位列表
	public static final String URL_BAIKE_LIBRARY_INDEX_TUIGUANG_LIST_INTEFACE ="http://www1.portal.example/api.php?m=app_shelf&a=tuiguang&name=android%E7%99%BE%E7%A7%91%E8%A1%8C%E5%AE%B6%E9%A6%96%E9%A1%B5%E6%8E%A8%E5%B9%BF%E4%BD%8D&os=android";
	
	
	//相关配置项
	
	//百科条目类型
	public static final String BAIKE_ITEM_TYPE_BAIKE = "baike";
	/**
	 * Item type markers are plain strings, so each of the three values must stay distinct for code
	 * that compares types as text.
	 */
	public static final String BAIKE_ITEM_TYPE_WENDA = "wenda";
	/**
	 * Third type marker, alongside "baike" and "wenda".
	 */
	public static final String BAIKE_ITEM_TYPE_WENZHANG = "wenzhang";
	
	//跳转到引导页时标记来源的键和值
	public static final String FROM_WHERE_TO_GUIDE_KEY = "fromWhere";
	/**
	 * Value paired with FROM_WHERE_TO_GUIDE_KEY ("fromWhere"), so the guide screen can tell this
	 * source apart from any other value under that key.
	 */
	public static final String FROM_WHERE_TO_GUIDE_VALUE = "LoadImage";
	
	//百科首页选择您想阅读的百科，索引index值
	public static final String OPEN_BAIKE_SITE_INDEX_KEY = "OPEN_BAIKE_SITE_INDEX";
	
	//isFirstEnter变量，标记是否首次启动页面
	public static final String IS_FIRST_ENTER_KEY = "is_first_enter";
	/**
	 * The marker is the string "no" rather than a boolean, so it has to be compared as text with
	 * whatever is read back under IS_FIRST_ENTER_KEY.
	 */
	public static final String IS_FIRST_ENTER_VALUE = "no";
	
	//isFirstInstall变量，标记您是否是首次安装访问
	public static final String IS_FIRST_INSTALL_KEY = "is_first_install";
	/**
	 * Also a text marker, "no", stored under IS_FIRST_INSTALL_KEY; IS_FIRST_INSTALL_XML_NAME above
	 * names the store it is read from.
	 */
	public static final String IS_FIRST_INSTALL_VALUE="no";
	
	//标记您是否是首次安装访问的读取xml文件的名称
	public static final String IS_FIRST_INSTALL_XML_NAME = "recordFirstInstall";
	
	//最新文章或新动态最小时间间隔(5分钟)
	public static final long REQUEST_NEW_ARTICLE_COUNT_TIME=5*60*1000;
	
	//网络没有连接报错的标识
	public static final String NETWORK_NOT_CONNECT_TIP="NETWORK_NOT_CONNECT";
	
	//网络错误报错的标识
	public static final String NETWORK_ERROR_TIP="NETWORK_ERROR";
	
	//清空搜索记录的标识
	public static final String CLEAR_SEARCH_TIP="清除搜索记录";
	
	//热搜关键字列表最多展现条数
	public static final int HOTSEARCH_MOST_COUNT=10;
	
	//热搜文章列表最多展现条数
	public static final int HOTARTICLE_MOST_COUNT=4;
	
	//百科动态列表最多展现条数
	public static final int BAIKE_NEWS_MOST_COUNT=9;
	
	//标记首页是否应该被刷新 键
	public static final String IS_REFRESH_INDEX_KEY="is_refresh_index";
	
	//问答列表刷新标记键前缀
	public static final String IS_REFRESH_WENDA_KEY_PREFIX="is_refresh_wenda_";
	
	//标记boolean值我向别人提问是否应该被刷新 键
	public static final String IS_REFRESH_WENDA_IASK_KEY=IS_REFRESH_WENDA_KEY_PREFIX+"iask";
	
	//标记boolean值别人向我提问是否应该被刷新 键
	public static final String IS_REFRESH_WENDA_ASKME_KEY=IS_REFRESH_WENDA_KEY_PREFIX+"askme";
	
	//标记boolean值我回答过的问题列表是否应该被刷新 键
	public static final String IS_REFRESH_WENDA_IANSWER_KEY=IS_REFRESH_WENDA_KEY_PREFIX+"ianswer";
}

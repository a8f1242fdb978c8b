/*
 * Gathers the fixed strings passed to the tracker as the category, action and label of an event,
 * grouped by those three roles, plus one integer event value. For example, the weekly tips screen
 * sends category WeeklyNotice with action Paging and label Left or Right when the reader turns
 * pages. It sends action Zoom with Plus or Minus for the text size, action ImageZoom for the
 * picture screen, and action Check when the screen is opened from a notification. LABEL is an
 * empty string, which the notification and picture events send as their label.
 */
package com.ralnetra.haoyun.analytics;

/**
 * Holds only public static final literals, so each value is a compile-time constant. Java copies
 * such constants into the classes that use them, so any class that reads a changed value must be
 * recompiled.
 */
public class AnalyticsEventPath {

    /**
     * The analytics account identifier, in the UA- property format, kept beside the event names;
     * the weekly tips screen does not read it.
     */
    public static final String PROFILE_ID = "UA-00000000-1";

    /********* 类别 *********/
    //首页
    public static final String CATEGORY_HOME ="Home";
    //每周提醒
    public static final String CATEGORY_WEEKLYNOTICE ="WeeklyNotice";
    //期待中
    public static final String CATEGORY_QUICKENING ="Quickening";
    //为新生儿准备
    public static final String CATEGORY_FORNEWBORN ="ForNewBorn";
    //专家问答
    public static final String CATEGORY_EXPERTSQANDA ="ExpertsQandA";
    //用品指导
    public static final String CATEGORY_BIRTHGOODS ="BirthGoods";
    //宝宝取名
    public static final String CATEGORY_NAMING ="Naming";
    //新生儿性别
    public static final String CATEGORY_BOYANDGIRL ="BoyAndGirl";
    //产前准备
    public static final String CATEGORY_BIRTHPREPARE ="BirthPrepare";
    //今日头像
    public static final String CATEGORY_TODAYIMAGE ="TodayImage";
    //孕期回忆
    public static final String CATEGORY_JOURNAL ="Journal";
    //设置
    public static final String CATEGORY_SETTINGS ="Settings";
    //店址信息
    public static final String CATEGORY_STORE ="Store";
    //我的相册的今日相册
    public static final String CATEGORY_ALBUMTODAY ="AlbumToday";
    //添加图片
    public static final String CATEGORY_ADDIMAGE ="AddImage";
    //产品信息
    public static final String CATEGORY_PRODUCTINFO ="ProductInfo";
    //我的形象
    public static final String CATEGORY_MYIMAGE ="MyImage";
    //孕期相册
    public static final String CATEGORY_MYALBUM ="MyAlbum";
    
    /********* 动作 *********/
    //注册
    public static final String ACTION_ACCOUNTS ="Accounts";
    //添加图片
    public static final String ACTION_ADDIMAGE ="AddImage";
    //添加到期待
    public static final String ACTION_ADDTOEXPECT ="AddToExpect";
    //相册
    public static final String ACTION_ALBUM ="Album";
    //设置头像
    public static final String ACTION_AVATAR ="Avatar";
    //宝宝
    public static final String ACTION_BABY ="Baby";
    //用品指导主页面
    public static final String ACTION_BIRTHGOODS ="BirthGoods";
    //宝宝出生准备栏目
    public static final String ACTION_BIRTHPREPARE ="BirthPrepare";
    //属相
    public static final String ACTION_BIRTHSIGN ="BirthSign";
    //生产时间表
    public static final String ACTION_BIRTHTIMETABLE="BirthTimeTable";
    //血检
    public static final String ACTION_BLOODTEST ="BloodTest";
    //宝宝性别栏目
    public static final String ACTION_BOYANDGIRL ="BoyAndGirl";
    //拍摄照片
    public static final String ACTION_CAMERA ="Camera";
    //取消
    public static final String ACTION_CANCEL ="Cancel";
    //查看
    public static final String ACTION_CHECK="Check";
    //婴儿养育
    public static final String ACTION_CHILDREARING="ChildRearing";
    //经典
    public static final String ACTION_CLASSIC ="Classic";
    //收缩
    public static final String ACTION_COLLAPSE ="Collapse";
    //公司链接
    public static final String ACTION_CORPLINK="CorpLink";
    //日视图
    public static final String ACTION_DAYVIEW ="DayView";
    //删除
    public static final String ACTION_DELETE ="Delete";
    //查看详细
    public static final String ACTION_DETAIL ="Detail";
    //设备相册
    public static final String ACTION_DEVICEALBUM ="DeviceAlbum";
    //展开
    public static final String ACTION_EXPAND ="Expand";
    //期望列表
    public static final String ACTION_EXPECTATIONLIST="ExpectationList";
    //专家问答
    public static final String ACTION_EXPERTSQANDA ="ExpertsQandA";
    //收藏
    public static final String ACTION_FAVORITE ="Favorite";
    //新生婴儿导航
    public static final String ACTION_FORNEWBORN = "ForNewBorn";
    //去期望
    public static final String ACTION_GOTOEXPECT ="GoToExpect";
    //帮助
    public static final String ACTION_HELP ="Help";
    //忽略
    public static final String ACTION_IGNORE ="Ignore";
    //图片放大
    public static final String ACTION_IMAGEZOOM ="ImageZoom";
    //宝宝记录
    public static final String ACTION_JOURNAL ="Journal";
    //末次月经
    public static final String ACTION_LASTESTPERIOD ="LastestPeriod";
    //月视图
    public static final String ACTION_MONTHVIEW ="MonthView";
    //心情
    public static final String ACTION_MOOD ="Mood";
    //更多
    public static final String ACTION_MORE ="More";
    //育儿经历
    public static final String ACTION_MOTHERANDBABY ="MotherAndBaby";
    //我的问题
    public static final String ACTION_MYQUESTIONS="Myquestions";
    //姓名和出生日期
    public static final String ACTION_NAMEANDDOB ="NameAndDoB";
    //姓名搜索
    public static final String ACTION_NAMESEARCH ="NameSearch";
    //取名
    public static final String ACTION_NAMING ="Naming";
    //通知
    public static final String ACTION_NOTICE ="Notice";
    //订单详情
    public static final String ACTION_ORDER ="Order";
    //翻页
    public static final String ACTION_PAGING ="Paging";
    //流行
    public static final String ACTION_POPULAR ="Popular";
    //做准备
    public static final String ACTION_PREPARED = "Prepared";
    //问题细节
    public static final String ACTION_QUESTIONDETAILS="Questiondetails";
    //宝宝期待中处理模块
    public static final String ACTION_QUICKENING ="Quickening";
    //快速取名
    public static final String ACTION_QUICKNAMING ="QuickNaming";
    //测验
    public static final String ACTION_QUIZ ="Quiz";
    //滚动
    public static final String ACTION_SCROLLING ="Scrolling";
    //搜索
    public static final String ACTION_SEARCH ="Search";
    //选择
    public static final String ACTION_SELECT ="Select";
    //设置为头像
    public static final String ACTION_SETASAVATAR ="SetAsAvatar";
    //设置为缩略图
    public static final String ACTION_SETASTHUMB ="SetAsThumb";
    //输入宝宝名字
    public static final String ACTION_SETBABYNAME="SetBabyName";
    //设置时间
    public static final String ACTION_SETTIME ="SetTime";
    //设置标题
    public static final String ACTION_SETTITLE="SetTitle";
    //摇晃
    public static final String ACTION_SHAKE ="Shake";
    //开始测验
    public static final String ACTION_STARTTEST = "StartTest";
    //身高
    public static final String ACTION_STATURE ="Stature";
    //商店信息
    public static final String ACTION_STOREINFO="StoreInfo";
    //切换视图
    public static final String ACTION_SWICHDAYANDMONTH ="SwtichDayAndMonth";
    //趋势
    public static final String ACTION_TREND ="Trend";
    //查看图片
    public static final String ACTION_VIEWIMAGE ="ViewImage";
    //腰围
    public static final String ACTION_WAISTLINE ="WaistLine";
    //网站链接
    public static final String ACTION_WEBSITELINK="WebSiteLink";
    //每周提醒
    public static final String ACTION_WEEKLYNOTICE ="WeeklyNotice";
    //新生儿称体重
    public static final String ACTION_WEIGHT="Weight";
    //体重腰节
    public static final String ACTION_WEIGHTWAIST ="WeightWaist";
    //缩放
    public static final String ACTION_ZOOM ="Zoom";
    //缩放文本
    public static final String ACTION_ZOOMFONT ="ZoomFont";
    //缩放图像
    public static final String ACTION_ZOOMIMAGE="ZoomImage";
    
    /********* 标签 *********/
    //中止
    public static final String LABEL_ABORT ="Abort";
    //添加
    public static final String LABEL_ADD ="Add";
    //回到今天
    public static final String LABEL_BACKTODAY="BacktoDay";
    //北京
    public static final String LABEL_BEIJING = "Beijing";
    //男孩
    public static final String LABEL_BOY ="Boy";
    //男孩信息
    public static final String LABEL_BOYINFO ="BoyInfo";
    //浏览图片
    public static final String LABEL_BROWSE ="Browse";
    //拍摄照片
    public static final String LABEL_CAMERA ="Camera";
    //取消
    public static final String LABEL_CANCEL ="Cancel";
    //查看
    public static final String LABEL_CHECK ="Check";
    //删除
    public static final String LABEL_DELETE ="Delete";
    //详细
    public static final String LABEL_DETAIL="Detail";
    //编辑
    public static final String LABEL_EDIT ="Edit";
    //退出
    public static final String LABEL_EXIT ="Exit";
    //女孩
    public static final String LABEL_GIRL ="Girl";
    //女孩信息
    public static final String LABEL_GIRLINFO ="GirlInfo";
    //广州
    public static final String LABEL_GUANGZHOU = "Guangzhou";
    //设备相册
    public static final String LABEL_HDEVICEALBUM ="HDeviceAlbum";
    //浩韵相册
    public static final String LABEL_HAOYUNALBUM ="HaoyunAlbum";
    //忽略
    public static final String LABEL_IGNORE="Ignore";
    //点击图片
    public static final String LABEL_IMAGECLICK ="ImageClick";
    //往左
    public static final String LABEL_LEFT ="Left";
    //登陆
    public static final String LABEL_LOGIN ="Login";
    //邮寄地址
    public static final String LABEL_MAILING ="Mailing";
    //减号
    public static final String LABEL_MINUS ="Minus";
    //取名
    public static final String LABEL_NAMING ="Naming";
    //没有产品
    public static final String LABEL_NOPRODUCT="NoProduct";
    //关闭
    public static final String LABEL_OFF="off";
    //打开
    public static final String LABEL_ON="on";
    //加号
    public static final String LABEL_PLUS ="Plus";
    //记录
    public static final String LABEL_RECORD ="Record";
    //注册
    public static final String LABEL_REGISTER ="Register";
    //往右
    public static final String LABEL_RIGHT ="Right";
    //选择
    public static final String LABEL_SELECT ="Select";
    //摇动
    public static final String LABEL_SHAKE ="Shake";
    //上海
    public static final String LABEL_SHANGHAI = "Shanghai";
    //开始
    public static final String LABEL_START ="Start";
    //孕前身高
    public static final String LABEL_STATUREBE4PREG = "StatureBe4Preg";
    //切换
    public static final String LABEL_SWITCH = "Switch";
    //切換性別
    public static final String LABEL_SWITCHGENDER ="SwitchGender";
    //切换年份
    public static final String LABEL_SWITCHYEAR ="SwitchYear";
    //不知道
    public static final String LABEL_UNK = "UNK";
    //空标签
    public static final String LABEL = "";
    
    /*********** 标签 end*****************/

    public static final int VALUE = 1;
}

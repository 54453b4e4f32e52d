/*
 * Builds a sign-up form view for creating an account under a server-chosen random name: the user
 * types only a password, and a captcha row appears when the server asks for one. Pressing the
 * register button or the keyboard action runs submitRegister, which checks the agreement box, the
 * password rules, the captcha and the network, then starts an AsyncTask. On a worker thread the
 * task first asks the genname endpoint for a name, then calls the register service with that name,
 * the password and the latest captcha token. On the UI thread, handleResult either logs the new
 * account in through the LoginActionListener or shows an error tip, and for two server codes it
 * reveals the captcha row. The view owns the last decoded captcha Bitmap and recycles it when it
 * is replaced, hidden or released from outside.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.MessageDialog;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.task.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ServerResponse;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A RelativeLayout that stacks the form column and the close button, and draws error tips as extra
 * overlay children. setManualLoginProgress must be called before any submit, because
 * submitRegister and handleResult call progress without a null check.
 */
@SuppressWarnings("deprecation")
public class RandomAccountInputDialog extends RelativeLayout implements
		LoginView {

	//用户服务协议页面内容
	private static final String USER_AGREEMENT_HTML = "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"Kelvo用户服务协议.files/filelist.xml\"></head>"
			+ "<body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>"
			+ "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>请务必认真阅读和理解本《用户服务协议》（以下简称《协议》）中规定的所有权利和限制。除非您接受本《协议》条款，否则您无权注册、登录或使用本协议所涉及的相关服务。您一旦注册、登录、使用或以任何方式使用本《协议》所涉及的相关服务的行为将视为对本《协议》的接受，即表示您同意接受本《协议》各项条款的约束。如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。本《协议》是用户与星河Kelvo科技有限公司（下称“星河<span lang=EN-US>Kelvo</span>”）之间的法律协议。<span lang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>1.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务内容</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>星河</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>Kelvo</span><spanstyle='font-size:9.0pt;color:#666666'>为<span lang=EN-US>Kelvo</span>安全中心网站（网址：</span><spanlang=EN-US><a href=\"http://www.kelvo.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.kelvo.example</span></a></span><span style='font-size:9.0pt;color:#666666'>，以下简称“<span lang=EN-US>Kelvo</span>”）的所有者及经营者，完全按照其发布的服务条款和操作规则提供基于互联网以及移动互联网的相关服务（以下简称“网络服务”）<spanlang=EN-US>Kelvo</span>网络服务的具体内容由<span lang=EN-US>Kelvo</span>根据实际情况提供，包括但不限于我的<spanlang=EN-US>Kelvo</span>等。<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>您一旦注册成功成为用户，您将得到一个密码和账号，您需要对自己在帐户中的所有活动和事件负全责。如果由于您的过失导致您的账号和密码脱离您的控制，则由此导致的针对您、<spanlang=EN-US>Kelvo</span>或任何第三方造成的损害，您将承担全部责任。<span lang=EN-US><br>1.3</span>用户理解并接受，星河<span lang=EN-US>Kelvo</span>仅提供相关的网络服务，除此之外与相关网络服务有关的设备（如个人电脑、手机、及其它与接入互联网或移动互联网有关的装置）及所需的费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费）均应由用户自行负担。<spanlang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>2.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>用户使用规则</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>用户在申请<span class=GramE>使用星河</span><spanlang=EN-US>Kelvo</span>网络服务时，必须<span class=GramE>向星河</span><span lang=EN-US>Kelvo</span>提供准确的个人资料，如个人资料有任何变动，必须及时更新。因用户提供个人资料不准确、不真实而引发的一切后果由用户承担。<spanlang=EN-US><br>2.2</span>用户不应将其<span class=GramE>账号</span>、密码转让、出借或以任何脱离用户控制的形式交由他人使用。如用户发现其<spanclass=GramE>账号</span>遭他人非法使用，应立即<span class=GramE>通知星河</span><span lang=EN-US>Kelvo</span>。因黑客行为或用户的保管疏忽导致<spanclass=GramE>账号</span>、密码遭他人非法使用，<span class=GramE>星河</span><span lang=EN-US>Kelvo</span>不承担任何责任。<spanlang=EN-US><br>2.3</span>用户应当为自身注册<span class=GramE>帐户</span>下的一切行为负责，因用户行为而导致的用户自身或其它任何第三方的任何损失或损害，<spanclass=GramE>星河</span><span lang=EN-US>Kelvo</span>不承担责任。<span lang=EN-US><br>2.4</span>用户理解并接受<span class=GramE>星河</span>提供的服务中可能包括广告，用户同意在使用过程中<spanclass=GramE>显示星河</span><span lang=EN-US>Kelvo</span>和第三<span class=GramE>方供应</span>商、合作伙伴提供的广告。<spanlang=EN-US><br>2.5</span>用户在<span class=GramE>使用星河</span><span lang=EN-US>Kelvo</span>网络服务过程中，必须遵循以下原则：<spanlang=EN-US><br>2.5.1</span>遵守中国有关的法律和法规；<span lang=EN-US><br>2.5.2</span>遵守所有与网络服务有关的网络协议、规定和程序；<span lang=EN-US><br>2.5.3</span>不得为任何非法目的而使用网络服务系统；<span lang=EN-US><br>2.5.4</span>不得<span class=GramE>利用星河</span><span lang=EN-US>Kelvo</span>网络服务系统进行任何可能对互联网或移动<spanclass=GramE>网正常</span>运转造成不利影响的行为；<span lang=EN-US><br>2.5.5</span>不得<span class=GramE>利用星河</span><span lang=EN-US>Kelvo</span>提供的网络服务上传、展示或传播任何虚假的、骚扰性的、中伤他人的、辱骂性的、恐吓性的、庸俗淫秽的或其它任何非法的信息资料；<spanlang=EN-US><br>2.5.6</span>不得<span class=GramE>侵犯星河</span><span lang=EN-US>Kelvo</span>和其它任何第三方的专利权、著作权、商标权、名誉权或其它任何合法权益；<spanlang=EN-US><br>2.5.7</span>不得<span class=GramE>利用星河</span><span lang=EN-US>Kelvo</span>网络服务系统进行任何<spanclass=GramE>不利于星河</span><span lang=EN-US>Kelvo</span>的行为；<span lang=EN-US><br>2.5.8</span>如发现任何非法使用用户<span class=GramE>账号</span>或<span class=GramE>账号</span>出现安全漏洞的情况，应立即<spanclass=GramE>通告星河</span><span lang=EN-US>Kelvo</span>。<span lang=EN-US><br>2.6</span>如用户在使用网络服务时违反任何上述规定，<span class=GramE>星河</span><span lang=EN-US>Kelvo</span>或其授权的人有权要求用户改正或直接采取一切必要的措施（包括但不限于更改或删除用户收藏的内容等、暂停或终止用户使用网络服务的权利）以减轻用户不当行为造成的影响。<spanlang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>3.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务变更、中断或终止</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>鉴于网络服务的特殊性，用户<spanclass=GramE>同意星河</span><span lang=EN-US>Kelvo</span>有权根据业务发展情况随时变更、中断或终止部分或全部的网络服务而无需通知用户，也无需对任何用户或任何第三方承担任何责任；<spanlang=EN-US><br>3.2</span>用户理解，<span class=GramE>星河</span><span lang=EN-US>Kelvo</span>需要定期或不定期地对提供网络服务的平台（如互联网网站、移动网络等）或相关的设备进行检修或者维护，如因此类情况而造成网络服务在合理时间内的中断，<spanclass=GramE>星河</span><span lang=EN-US>Kelvo</span>无需为此承担任何责任，<span class=GramE>但星河</span><spanlang=EN-US>Kelvo</span>应尽可能事先进行通告。<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>如发生下列任何一种情形，<span class=GramE>星河</span><span lang=EN-US>Kelvo</span>有权随时中断或终止向用户提供本《协议》项下的网络服务（包括收费网络服务）而无需对用户或任何第三方承担任何责任：<spanlang=EN-US><br>3.3.1</span>用户提供的个人资料不真实；<span lang=EN-US><br>3.3.2</span>用户违反本《协议》中规定的使用规则。<span lang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>4.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>知识产权</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 Kelvo</span><span style='font-size:9.0pt;color:#666666'>提供的网络服务中包含的任何文本、图片、图形、音频和<spanlang=EN-US>/</span>或视频资料均受版权、商标和<span lang=EN-US>/</span>或其它财产所有权法律的保护，未经相关权利人同意，上述资料均不得用于任何商业目的。<spanlang=EN-US><br>4.2 Kelvo</span>为提供网络服务而使用的任何软件（包括但不限于软件中所含的任何<span class=GramE>图象</span>、照片、动画、录像、录音、音乐、文字和附加程序、随附的帮助材料）的一切权利均属于该软件的著作权人，未经该软件的著作权人许可，用户不得对该软件进行反向工程（<spanlang=EN-US>reverse engineer</span>）、反向编译（<span lang=EN-US>decompile</span>）或反汇编（<spanlang=EN-US>disassemble</span>）。<span lang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>5.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>隐私保护</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>保护用户隐私<span class=GramE>是星河</span><spanlang=EN-US>Kelvo</span>的一项基本政策，<span class=GramE>星河</span><span lang=EN-US>Kelvo</span>保证不对外公开或向第三方提供单个用户的注册资料及用户在使用网络服务时存储<spanclass=GramE>在星河</span><span lang=EN-US>Kelvo</span>的非公开内容，但下列情况除外：<spanlang=EN-US><br>5.1.1</span>事先获得用户的明确授权；<span lang=EN-US><br>5.1.2</span>根据有关的法律法规要求；<span lang=EN-US><br>5.1.3</span>按照相关政府主管部门的要求；<span lang=EN-US><br>5.1.4</span>为维护社会公众的利益；<span lang=EN-US><br>5.1.5</span>为<span class=GramE>维护星河</span><span lang=EN-US>Kelvo</span>的合法权益。<spanlang=EN-US><br>5.2</span><span class=GramE>星河</span><span lang=EN-US>Kelvo</span>可能会与第三方合作向用户提供相关的网络服务，在此情况下，如该第三方同意承担<spanclass=GramE>与星河</span><span lang=EN-US>Kelvo</span>同等的保护用户隐私的责任，<spanclass=GramE>则星河</span><span lang=EN-US>Kelvo</span>有权将用户的注册资料等提供给该第三方。<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>在不透露单个用户隐私资料的前提下，<span class=GramE>星河</span><span lang=EN-US>Kelvo</span>有权对整个用户数据库进行分析并对用户数据库进行商业上的利用。<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>星河</span><span lang=EN-US>Kelvo</span>制定了以下四项隐私权保护原则，指导我们如何来处理产品中涉及到用户隐私权和用户信息等方面的问题：<spanlang=EN-US><br></span>（<span lang=EN-US>1</span>） 利用我们收集的信息为用户提供有价值的产品和服务。<span lang=EN-US><br></span>（<span lang=EN-US>2</span>） 开发符合隐私权标准和隐私权惯例的产品。<span lang=EN-US><br></span>（<span lang=EN-US>3</span>） 将个人信息的收集透明化，并由权威第三方监督。<span lang=EN-US><br></span>（<span lang=EN-US>4</span>） 尽最大的努力保护我们掌握的信息。<span lang=EN-US><br></span>您可<span class=GramE>通过星河</span><span lang=EN-US>Kelvo</span>安全中心网站查看我们有关隐私保护的详细内容，网址为：</span><spanlang=EN-US><a href=\"http://www.kelvo.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.kelvo.example/privacy/index.html</span></a></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>6.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>免责声明</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>星河</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>Kelvo</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>不</span></span><span style='font-size:9.0pt;color:#666666'>担保网络服务一定能满足用户的要求，也<span class=GramE>不</span>担保网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作担保。<spanlang=EN-US><br>6.2</span><span class=GramE>星河</span><span lang=EN-US>Kelvo</span>不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时，对于该等外部链接指向的<spanclass=GramE>不由星河</span><span lang=EN-US>Kelvo</span>实际控制的任何网页上的内容，<spanclass=GramE>星河</span><span lang=EN-US>Kelvo</span>不承担任何责任。<span lang=EN-US><br>6.3</span>对于因电信系统或互联网网络故障、计算机故障或病毒、信息损坏或丢失、计算机系统问题或其它任何不可抗力原因而产生损失，<spanclass=GramE>星河</span><span lang=EN-US>Kelvo</span>不承担任何责任，但将尽力减少因此而给用户造成的损失和影响。<spanlang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>7.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>法律及争议解决</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>本协议适用中华人民共和国法律。<spanlang=EN-US><br>7.2</span>因本协议引起的或与本协议有关的任何争议，各方应友好协商解决；协商不成的，任何一方均可将有关争议提交至北京仲裁委员会并按照其届时有效的仲裁规则仲裁；仲裁裁决是终局的，对各方均有约束力。<spanlang=EN-US><o:p></o:p></span></span></p>"
			+ "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>8.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>其它条款</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>如果本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，或违反任何适用的法律，则该条款被视为删除，但本协议的其余条款仍应有<spanclass=GramE>效</span>并且有约束力。<span lang=EN-US><br>8.2</span><span class=GramE>星河</span><span lang=EN-US>Kelvo</span>有权随时根据有关法律、法规的变化以及公司经营状况和经营策略的调整等修改本协议，而无需另行单独通知用户。修改后的协议会在<spanlang=EN-US>Kelvo</span>安全中心网站（</span><span lang=EN-US><a href=\"http://www.kelvo.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.kelvo.example</span></a></span><spanstyle='font-size:9.0pt;color:#666666'>）上公布。用户可随时通过<span lang=EN-US>Kelvo</span>安全中心网站浏览最新服务协议条款。当发生有关争议时，以最新的协议文本为准。如果不<spanclass=GramE>同意星河<span lang=EN-US>Kelvo</span>对</span>本协议相关条款所做的修改，用户有权停止使用网络服务。如果用户继续使用网络服务，则视为用户<spanclass=GramE>接受星河<span lang=EN-US>Kelvo</span>对</span>本协议相关条款所做的修改。<spanlang=EN-US><br>8.3</span><span class=GramE>星河</span><span lang=EN-US>Kelvo</span>在法律允许最大范围对本协议拥有解释权与修改权。<spanlang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>";

	private Activity activity = null;
	/**
	 * Read only in openUserAgreement, for its screen_orientation extra.
	 */
	private Intent intent = null;
	/**
	 * Receives action 2 both when the form is closed (goBack, with null extras) and after a
	 * successful registration (loginGame, with login extras).
	 */
	private LoginActionListener callback = null;
	
	//所有控件
	private ImageView closeButton;
	private CustButton registerButton;
	private CustEditText pwdInput;
	private CustEditText verifyInput;
	private ImageCheckBox agreeCheckBox;
	private LinearLayout contentLayout;
	private LinearLayout passwordRow;
	private LinearLayout verifyRow;
	private ImageView captchaImage;
	/**
	 * The overlay currently showing an error, or null. showErrorTip always removes the previous
	 * one first, so at most one overlay is attached at a time.
	 */
	private View errorTipLayer;
	/**
	 * Set from outside through setManualLoginProgress; also read by isLoading, which treats null
	 * as not loading.
	 */
	private ManualLoginProgress progress;
	
	//总是取最后一个图形验证码
	private String captchaSc = null;
	/**
	 * The Bitmap shown in captchaImage that this view owns. refreshCaptcha recycles the old one
	 * when a new one arrives, and hideVerifyRow and recycleCaptcha recycle it and clear the field.
	 */
	private Bitmap captchaBitmap = null;
	
	/**
	 * The whole view tree is built here, so every widget field is non-null once construction
	 * returns, and the captcha row starts hidden.
	 */
	public RandomAccountInputDialog(Activity _activity, Intent _intent, LoginActionListener _callback) {
		super(_activity);
		activity = _activity;
		intent = _intent;
		callback = _callback;
		initLayout(_activity);
	}
	
	@Override
	public void hide() {
		// GONE, not INVISIBLE, so the hidden form also gives up its space in the parent layout.
		setVisibility(View.GONE);
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * The map argument is not read. Focus moves to the password field and the soft keyboard is
	 * requested before the view is made visible.
	 */
	public void focusAndShow(Map _args) {
		pwdInput.requestFocus();
		ActivityLauncher.showSoftInput(activity, pwdInput);
		
		show();
	}
	
	//控制加载页面
	public void setManualLoginProgress(ManualLoginProgress _progress) {
		progress = _progress;
	}

	//外部手动释放资源的接口
	public void recycleCaptcha() {
		// The ImageView is switched back to its placeholder skin before recycle, because an
		// ImageView must not keep drawing a recycled Bitmap. Calling this twice does nothing the
		// second time, since the field is null after the first call.
		if(captchaBitmap != null && !captchaBitmap.isRecycled()) {
			SkinManager.getInstance(activity).setSkin(captchaImage, 1073741875);
			captchaBitmap.recycle();
			captchaBitmap = null;
		}
	}
	
	//是否正在加载
	public boolean isLoading() {
		// Loading is judged only from the progress view's visibility, so the result is false until
		// setManualLoginProgress has been called.
		if (progress != null) {
			return progress.isShowing();
		}
		return false;
	}

	private void initLayout(Context context) {
		// The dialog is 320dp wide and as tall as its content needs.
		setLayoutParams(new LayoutParams(ActivityLauncher.dip2px(context, 320),
				LayoutParams.WRAP_CONTENT));
		setBackgroundDrawable(SkinManager.getInstance(context).getDrawable(
				-1073741784));

		//初始化容器(不包含关闭按钮)
		LinearLayout layout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int marginSize = ActivityLauncher.dip2px(context, 15);
		layoutParams.topMargin = marginSize;
		layoutParams.rightMargin = marginSize;
		layoutParams.leftMargin = marginSize;
		layout.setLayoutParams(layoutParams);
		layout.setPadding(0, 0, 0, ActivityLauncher.dip2px(context, 15));
		layout.setOrientation(LinearLayout.VERTICAL);

		// Children are added top to bottom in the order they appear on screen: title, password
		// prompt, password row, captcha row, agreement row, register button.
		layout.addView(createTitleView(context));		
		layout.addView(createPasswordLabel(context));
		layout.addView(createPasswordRow(context));
		layout.addView(createVerifyRow(context));
		layout.addView(createAgreementRow(context));
		layout.addView(createRegisterButton(context));
		
		contentLayout = layout;
		addView(layout);
		// The close button is added after the form column, so it is drawn above it in the
		// RelativeLayout z-order and receives touches in the overlapping corner.
		addView(createCloseButton(context));
		
		// This has to run last, because it touches verifyRow and pwdInput, which exist only after
		// the create methods above have run.
		hideVerifyRow();
	}
	
	/**
	 * Builds the centered bold title with a full-width divider under it.
	 */
	private View createTitleView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = ActivityLauncher.dip2px(context, 6);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleView = new TextView(context);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleView.setLayoutParams(tvParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_MEDIUM);
		titleView.setTextColor(0xFF333333);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setText("Kelvo帐号注册");
		layout.addView(titleView);

		ImageView divider = new ImageView(context);
		// The divider height is 2 raw pixels, not dip, so it does not scale with screen density.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
		imgParams.topMargin = ActivityLauncher.dip2px(context, 15);
		divider.setLayoutParams(imgParams);
		divider.setScaleType(ScaleType.FIT_XY);
		SkinManager.getInstance(context).setSkin(divider, 1073741885);

		layout.addView(divider);

		return layout;
	}
	
	/**
	 * Builds the 20x28dp close icon with 4dp padding on each side. Its clicks go to the shared
	 * clickListener, which tells it apart from the register button by identity.
	 */
	private View createCloseButton(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ActivityLauncher.dip2px(context, 20), ActivityLauncher.dip2px(context, 28));
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		layoutParams.leftMargin = ActivityLauncher.dip2px(context, 12);
		layoutParams.topMargin = ActivityLauncher.dip2px(context, 16);

		closeButton = new ImageView(context);
		closeButton.setLayoutParams(layoutParams);
		closeButton.setOnClickListener(clickListener);
		
		int pv = ActivityLauncher.dip2px(context, 4);
		closeButton.setPadding(pv, pv, pv, pv);
		closeButton.setScaleType(ScaleType.FIT_XY);
		SkinManager.getInstance(context).setStateSkin(closeButton, 1073741882, 1073741883, 1073741883);
		
		return closeButton;
	}
	
	/**
	 * Builds the orange prompt text shown above the password row. Font padding is turned off so
	 * the 20dp top margin controls the gap exactly.
	 */
	private View createPasswordLabel(Context context) {		
		TextView passwordLabel = new TextView(context);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.topMargin = ActivityLauncher.dip2px(context, 20);
		passwordLabel.setLayoutParams(ll);
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_LARGE);
		passwordLabel.setTextColor(0xFFFB6A00);
		passwordLabel.setPadding(0, 0, 0, 0);
		passwordLabel.setIncludeFontPadding(false);
		passwordLabel.setText("请设置您的密码：");
		
		return passwordLabel;
	}
	
	/**
	 * Builds a 47dp row holding the label, the password field and a clear icon over a single
	 * edit-box background. The field itself is transparent, so the row background shows through.
	 */
	private View createPasswordRow(Context context) {
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ActivityLauncher.dip2px(context, 47));
		rl.topMargin = ActivityLauncher.dip2px(context, 10);
		LinearLayout pwdRow = new LinearLayout(context);
		pwdRow.setLayoutParams(rl);
		pwdRow.setOrientation(LinearLayout.HORIZONTAL);
		pwdRow.setBackgroundDrawable(EditBoxBackground.create(context));
		pwdRow.setPadding(ActivityLauncher.dip2px(context, 5), 0, 0, 0);
		pwdRow.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setText("密码：");	
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_MEDIUM);
		pwdRow.addView(label, wrapLayoutParams);

		// Width 0 with weight 1 makes the input take all the width left between the label and the
		// clear icon.
		LinearLayout.LayoutParams wrapLayoutParams2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		wrapLayoutParams2.weight = 1;
		pwdInput = new CustEditText(context);
		pwdInput.setContentDescription("360reg_quick_pwd");
		pwdInput.setTextColor(Color.BLACK);
		pwdInput.setSingleLine(true);
		pwdInput.setHintTextColor(Color.LTGRAY);
		pwdInput.setHint("6-20个字符");
		pwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_MEDIUM);
		pwdInput.setBackgroundColor(Color.TRANSPARENT);
		pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
		pwdInput.setPadding(ActivityLauncher.dip2px(activity, 10), 0, 0, 0);
		pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// This later setInputType is the one that takes effect, so the field starts masked. The
		// show-password toggle in the agreement row switches between this variation and the
		// visible one.
		pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdInput.prepareEditorAction();
		pwdInput.applyEditorAction();
		pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action and IME_NULL, which a hardware Enter key reports, are
				// handled here. Any other action returns false so the system handles it as usual.
				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
					return false;
				}
				// A hardware Enter sends both a down and an up event, and the IME action sends a
				// null event, so this condition submits once per press. Empty input is consumed
				// without submitting.
				if ((null == event || event.getAction() == KeyEvent.ACTION_UP)
						&& !TextUtils.isEmpty(pwdInput.getText().toString())) {
					submitRegister();
				}
				return true;
			}
		});
		
		pwdInput.prepareFocusChange();
		pwdInput.applyFocusChange();
		pwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Whenever the field gains focus, the window is asked to keep the soft
					// keyboard visible and it is shown for this field. The null check covers a
					// missing input method service.
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					// show input method
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(pwdInput, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		
		pwdRow.addView(pwdInput, wrapLayoutParams2);

		int padding = ActivityLauncher.dip2px(context, 8);
		// The clear icon starts GONE. The watcher below shows it only while the field holds text.
		final ImageView clearIcon = new ImageView(context);
		SkinManager.getInstance(context).setSkin(clearIcon, 1073741841);
		clearIcon.setVisibility(View.GONE);
		clearIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which hides this icon again and
				// removes any error tip.
				pwdInput.setText("");
				hideErrorTip();
			}
		});

		pwdRow.addView(clearIcon, new LinearLayout.LayoutParams(ActivityLauncher.dip2px(context, 34), ActivityLauncher.dip2px(context, 34)));
		clearIcon.setPadding(padding, padding, padding, padding);
		
		pwdInput.prepareTextChange();
		pwdInput.applyTextChange();
		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit, including deleting every character, removes the current error tip so a
				// stale message never stays next to changed input.
				if (!TextUtils.isEmpty(s)) clearIcon.setVisibility(View.VISIBLE);
				else clearIcon.setVisibility(View.GONE);
				
				hideErrorTip();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		passwordRow = pwdRow;
		return pwdRow;
	}
	
	/**
	 * Builds the captcha row: an entry field with weight 1, and to its right a clickable block
	 * holding the captcha image and a hint. Which IME action each field uses is switched by
	 * showVerifyRow and hideVerifyRow.
	 */
	private View createVerifyRow(Context context) {	
		LinearLayout mianContent = new LinearLayout(context);
		LinearLayout.LayoutParams mainContentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mainContentParams.topMargin = ActivityLauncher.dip2px(context, 5);
		mianContent.setLayoutParams(mainContentParams);
		mianContent.setOrientation(LinearLayout.HORIZONTAL);
		mianContent.setGravity(Gravity.CENTER_VERTICAL);
		
		verifyInput = new CustEditText(context);
		verifyInput.setContentDescription("360reg_quick_verify");
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, ActivityLauncher.dip2px(context, 45), 1);
		verifyInput.setLayoutParams(layoutParams1);
		verifyInput.setTextColor(Color.BLACK);
		verifyInput.setSingleLine(true);
		verifyInput.setHintTextColor(Color.LTGRAY);
		verifyInput.setHint("验证码");
		verifyInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_MEDIUM);
		verifyInput.setBackgroundDrawable(EditBoxBackground.create(context));
		verifyInput.setInputType(InputType.TYPE_CLASS_TEXT);
		verifyInput.setPadding(ActivityLauncher.dip2px(activity, 10), 0, 0, 0);
		verifyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		verifyInput.prepareEditorAction();
		verifyInput.applyEditorAction();
		verifyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
					return false;
				}
				// Unlike the password field's handler, this one submits only when both the
				// password and the captcha are filled in.
				if ((null == event || event.getAction() == KeyEvent.ACTION_UP)
						&& !TextUtils.isEmpty(pwdInput.getText().toString())
						&& !TextUtils.isEmpty(verifyInput.getText().toString())) {
					submitRegister();
				}
				return true;
			}
		});
		
		verifyInput.prepareFocusChange();
		verifyInput.applyFocusChange();
		verifyInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					// show input method
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(verifyInput, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		
		pwdInput.prepareTextChange();
		pwdInput.applyTextChange();
		// This is a second watcher on the password field, not on the captcha field. Both watchers
		// call hideErrorTip, and the second call does nothing because the first has already
		// cleared errorTipLayer.
		pwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hideErrorTip();
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		mianContent.addView(verifyInput);
		
		LinearLayout captchaLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.leftMargin = ActivityLauncher.dip2px(context, 5);
		captchaLayout.setLayoutParams(linearLayoutParams);
		captchaLayout.setOrientation(LinearLayout.VERTICAL);
		captchaLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		captchaImage = new ImageView(context);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ActivityLauncher.dip2px(context, 94), ActivityLauncher.dip2px(context, 34));
		captchaImage.setLayoutParams(layoutParams2);
		captchaImage.setScaleType(ScaleType.FIT_XY);
		// Shows the placeholder skin until the first captcha image arrives. recycleCaptcha
		// switches back to the same skin.
		SkinManager.getInstance(context).setSkin(captchaImage, 1073741875);
		
		captchaLayout.addView(captchaImage);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(linearLayoutParams2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_SMALL);
		tv.setText(LoginStrings.get(LoginStrings.StringKey.pay_click_security_code_tip));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.LTGRAY);
		tv.setIncludeFontPadding(false);
		tv.setPadding(0, 0, 0, 0);
		
		captchaLayout.addView(tv);

		// The whole block, image and hint together, is the click target, so tapping either one
		// fetches a new captcha.
		captchaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCaptcha();
			}
		});

		mianContent.addView(captchaLayout);
		
		verifyRow = mianContent;
		return mianContent;
	}
	
	/**
	 * Builds a row with the agreement checkbox and link, which take the free width through weight
	 * 1, and a show-password toggle pinned to the right.
	 */
	private View createAgreementRow(Context context) {
		LinearLayout main = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.topMargin = ActivityLauncher.dip2px(context, 13.5f);
		main.setLayoutParams(linearLayoutParams);
		main.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout agreement = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
		linearLayoutParams1.weight = 1;
		agreement.setLayoutParams(linearLayoutParams1);
		agreement.setOrientation(LinearLayout.HORIZONTAL);
		agreement.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageCheckBox checkbox = new ImageCheckBox(context);
		checkbox.setContentDescription("360reg_quick_show_useragent");
		checkbox.setLayoutParams(new LinearLayout.LayoutParams(ActivityLauncher.dip2px(context, 16), ActivityLauncher.dip2px(context, 16)));
		
		// The box starts ticked only if the agreement was accepted earlier, as stored by
		// SdkPrefs.
		boolean checked = SdkPrefs.isUserAgreed(context);
		if (checked) checkbox.setChecked(true);
		else checkbox.setChecked(false);

		agreement.addView(checkbox);
		agreeCheckBox = checkbox;
		
		TextView showagree = new TextView(context);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.leftMargin = ActivityLauncher.dip2px(context, 1);
		showagree.setLayoutParams(layoutParams2);
		showagree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 13f));
		showagree.setTextColor(0xFF999999);
		showagree.setText("Kelvo用户服务协议");
		showagree.setIncludeFontPadding(false);
		showagree.setPadding(0, 0, 0, 0);

		agreement.addView(showagree);
		main.addView(agreement);
		
		LinearLayout showPwdContent = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
		showPwdContent.setLayoutParams(linearLayoutParams2);

		final ImageCheckBox showPwd = new ImageCheckBox(context);
		showPwd.setContentDescription("360reg_quick_showpwd");
		showPwd.setLayoutParams(new LinearLayout.LayoutParams(ActivityLauncher.dip2px(context, 16),
				ActivityLauncher.dip2px(context, 16)));
		showPwd.setChecked(false);
		// The small box cannot be clicked and copies its parent's pressed state, so the whole
		// showPwdContent area acts as a single toggle and the box draws pressed along with it.
		showPwd.setClickable(false);
		showPwd.setDuplicateParentStateEnabled(true);
		showPwdContent.addView(showPwd);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams linearLayoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams4.leftMargin = ActivityLauncher.dip2px(context, 1);
		tv.setLayoutParams(linearLayoutParams4);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 13f));
		tv.setTextColor(0xFF666666);
		tv.setText("显示密码");
		tv.setIncludeFontPadding(false);
		tv.setPadding(0, 0, 0, 0);

		showPwdContent.addView(tv);

		main.addView(showPwdContent);
		
		showPwdContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box's own checked state is the source of truth: it is flipped first, and the
				// input type is then derived from the new value.
				showPwd.setChecked(!showPwd.isChecked());
				// 明暗文切换
				pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
						| (showPwd.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
				// Changing the input type can move the caret, so it is put back at the end of the
				// text. For example, with "abc123" the selection is set to index 6.
				CharSequence text = pwdInput.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		showagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出用户协议
				openUserAgreement();
			}
		});		
		
		return main;
		
	}
	
	/**
	 * Adds a full-size FrameLayout overlay whose text sits just above the password row. The
	 * vertical position can only be computed after the text has been measured, so it is done in a
	 * posted Runnable.
	 */
	private void showErrorTip(String errorMessage) {
		hideErrorTip();

		final FrameLayout fl = new FrameLayout(activity);
		addView(fl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT));
		// The position is in this view's coordinates: contentLayout's top, plus passwordRow's top
		// inside it, plus 10dp. This reads layout values, so it assumes the form has already been
		// laid out.
		final int top = contentLayout.getTop() + passwordRow.getTop() + ActivityLauncher.dip2px(activity, 10);

		final TextView ac = new TextView(activity);
		ac.setText(errorMessage);
		ac.setTextColor(Color.parseColor("#e46052"));
		SkinManager.getInstance(activity).setSkin(ac, -1073741760);
		ac.setPadding(4, 0, 4, 0);
		ac.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_TINY);
		ac.setGravity(Gravity.CENTER_VERTICAL);
		fl.addView(ac, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The text stays invisible until the posted Runnable has positioned it, so it never shows
		// at the top edge first.
		ac.setVisibility(View.INVISIBLE);

		// 修正坐标
		ac.post(new Runnable() {
			@Override
			public void run() {
				// The tip's bottom edge is placed at top, and a negative result is clamped to 0.
				// For example, with top 120px and a 30px-high tip the top padding becomes 90; with
				// top 20px it becomes 0.
				int anchor = top - ac.getHeight();
				if (anchor < 0) anchor = 0;
				fl.setPadding(ActivityLauncher.dip2px(activity, 16), anchor, ActivityLauncher.dip2px(activity, 16), 0);
				ac.setVisibility(View.VISIBLE);
			}
		});

		errorTipLayer = fl;
	}
	
	private void hideErrorTip() {
		// Does nothing when no tip is showing, so callers may call it on every keystroke.
		if (errorTipLayer != null) {
			removeView(errorTipLayer);
			errorTipLayer = null;
		}
	}
	
	/**
	 * Builds the full-width 47dp register button, whose clicks go to the shared clickListener.
	 */
	private View createRegisterButton(Context context) {
		registerButton = new CustButton(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				ActivityLauncher.dip2px(context, 47));
		linearLayoutParams.topMargin = ActivityLauncher.dip2px(context, 13.5f);
		registerButton.setLayoutParams(linearLayoutParams);
		registerButton.setContentDescription("360reg_quick_regist");
		registerButton.setGravity(Gravity.CENTER);
		registerButton.setTextColor(Color.WHITE);
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TEXT_SIZE_XLARGE);
		registerButton.setText("立即注册");
		registerButton.prepareClick();
		registerButton.applyClick();
		registerButton.setOnClickListener(clickListener);
		SkinManager.getInstance(context).setStateSkin(registerButton, -1073741778, -1073741777, -1073741777);
		return registerButton;
	}
	
	private void showVerifyRow() {
		//已经是显示状态,直接退出
		if (0 == verifyRow.getVisibility()) return;
		
		verifyRow.setVisibility(View.VISIBLE);
		// With both fields shown, the keyboard action on the password field moves on with Next,
		// and Done moves to the captcha field.
		pwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		verifyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Once the captcha row is hidden, Done on the password field submits again, and the decoded
	 * captcha Bitmap is recycled and its reference dropped.
	 */
	private void hideVerifyRow() {
		verifyRow.setVisibility(View.GONE);
		pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		//回收资源
		if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
			captchaBitmap.recycle();
			captchaBitmap = null;

		}
	}
	
	private void refreshCaptcha() {
		// The task is built with the activity's own intent rather than the one passed to the
		// constructor. Its JSON result carries the token under "sc" and a Base64 image under
		// "bitmap".
		new VerifyCodeTask(activity, activity.getIntent()).start(new ResultListener() {
			@Override
			public void onResult(String resultJson, Context context) {
				super.onResult(resultJson, context);
				String body = getResult();
				// An empty result body leaves the current token and image unchanged.
				if (!TextUtils.isEmpty(body)) {
					try {
						JSONObject jb = new JSONObject(body);
						// The token is stored before the image is decoded, so if decoding throws,
						// the new token is kept while the old image stays on screen.
						captchaSc = jb.optString("sc","");
						
						byte[] binaryData = Base64.decode(jb.optString("bitmap"), 23);
						Bitmap captcha = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
						// The new Bitmap is set on the ImageView before the old one is recycled,
						// so the view is never left pointing at a recycled Bitmap.
						captchaImage.setImageBitmap(captcha);
						if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
							captchaBitmap.recycle();
						}
						captchaBitmap = captcha;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Checks run in this order, and each failure stops the submit: agreement box, password rules,
	 * captcha text when its row is visible, then network. Only after all of them pass are the
	 * keyboard hidden, the progress shown and the background task started.
	 */
	private void submitRegister() {
		if(!checkAgreementAccepted()) return;
			
		final String password = pwdInput.getText().toString();
		if (!checkPassword(password)) return;
		
		// A one-element final array, so the anonymous AsyncTask can read the captcha text. It
		// stays "" when the captcha row is hidden.
		final String[] captcha = {""};
		// 0 equals View.VISIBLE, so the captcha is required only after showVerifyRow has run.
		if (verifyRow.getVisibility() == 0) {
			captcha[0] = verifyInput.getText().toString();
			if (TextUtils.isEmpty(captcha[0])) {
				showErrorTip("请输入验证码");
				return;
			}
		}
		
		if (!ActivityLauncher.checkNetwork(activity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), null)) return;
		ActivityLauncher.hideSoftInput(activity);
		progress.showProgressWithTips("处理中...");
		
		MessageDialog.show(activity,"随机帐号密码注册开始",false, "", false, true, true);
		
		//开启异步线程获取随机名字并注册
		new AsyncTask<Void, Void, RandomNameResult>() {
			@Override
			protected RandomNameResult doInBackground(Void... params) {
				return fetchName();
			}
			
			@Override
			protected void onPostExecute(RandomNameResult result) {
				handleResult(result);
			}
			
			// Builds a signed genname request with appid and nonce as query parameters and sdkver
			// as a body parameter, then decodes the reply with the same passphrase that signed it.
			protected RandomNameResult fetchName() {
				
				RandomNameResult result = new RandomNameResult();
				
				String url = "http://api.gamehub.example/10/user/genname?";
				List<ActivityLauncher.NameValuePair2> getParams = new ArrayList<ActivityLauncher.NameValuePair2>();
				String appid = DisplayUtil.getAppId(activity);
				String nonce = ActivityLauncher.createNonce();
				getParams.add(new ActivityLauncher.NameValuePair2("appid", appid));
				getParams.add(new ActivityLauncher.NameValuePair2("nonce", nonce));
				List<ActivityLauncher.NameValuePair2> postParams = new ArrayList<ActivityLauncher.NameValuePair2>();
				String sdkver = ActivityLauncher.getSdkVersion();
				postParams.add(new ActivityLauncher.NameValuePair2("sdkver", sdkver));

				String passphrase = ActivityLauncher.getDesKey();
				url = ActivityLauncher.buildSignedUrl(url, getParams, postParams,postParams, passphrase);
				Logger.debug("RandomAccountInputDialog", "appid", appid);
				Logger.debug("RandomAccountInputDialog", "nonce", nonce);
				Logger.debug("RandomAccountInputDialog", "sdkver", sdkver);
				Logger.debug("RandomAccountInputDialog", "url", url);
				// This is a blocking network call, which is why fetchName may only run inside
				// doInBackground.
				String serverRes = HttpServerAgentWrap.requestUrl(activity, url);

				Logger.debug("RandomAccountInputDialog", "serverRes: ", serverRes);

				ServerResponse resp = ActivityLauncher.parseServerResponse("RandomAccountInputDialog", activity, serverRes, passphrase, url);

				// A null response or body returns the RandomNameResult unchanged, with errno -1
				// and errmsg null, so handleResult shows its default message.
				if (resp != null && resp.body != null) {
					try {
						JSONObject body = resp.body;

						result.errno = body.optInt("errno", -1);
						result.errmsg = body.optString("errmsg", "");

						// Registration runs only when genname reports errno 0 and returns a
						// non-empty name. If either fails, result keeps the genname errno, or
						// -1, with the genname errmsg, so handleResult shows the failure without
						// registering.
						if (0 == result.errno) {
							result.errno = -1;
							JSONObject data = body.getJSONObject("data");
							result.accountName = data.optString("name", "");
							if (! TextUtils.isEmpty(result.accountName)) {
								// The captcha token sent is the one from the latest
								// refreshCaptcha, or "" if none has been fetched. captcha[0] is ""
								// when the captcha row was hidden at submit time.
								ServerResponse loginServerRes = LoginReporter.register(activity, result.accountName, password , captcha[0],
										TextUtils.isEmpty(captchaSc) ? "" : captchaSc);
								Logger.debug("RandomAccountInputDialog", "register server return: ", loginServerRes);
								if (loginServerRes != null && loginServerRes.body != null) {
									Logger.debug("RandomAccountInputDialog", "register server return json: ", loginServerRes.body);
									
									// From here errno holds the register call's code rather than
									// the genname code, so handleResult judges success by the
									// register outcome. If the register response or its body is
									// null, errno stays -1 and password stays null.
									result.errno = loginServerRes.code;
									result.password = password;
									
									try {
										result.errmsg = loginServerRes.body.optString("errmsg", "");
									} catch (Throwable e) {e.printStackTrace();
									Logger.debug("RandomAccountInputDialog", "parse register ret error: ", e);}
								}
							}
						}
					} catch (Throwable e) {e.printStackTrace();
					Logger.error("RandomAccountInputDialog", "parse genname ret error: ", e);}
				}
				
				return result;
			}
			
			//处理注册结果
			protected void handleResult(final RandomNameResult result) {
				progress.hide();
				
				// Only errno 0 logs in, and accountName and password are both set whenever errno
				// is 0, since only the register branch can set it to 0.
				if (0 == result.errno) {
					MessageDialog.show(activity,"随机帐号密码注册成功",false, "", false, true, true);
					loginGame(result.accountName, result.password);
				} else {
					//显示错误原因码
					if ( 5010 == result.errno || 5011 == result.errno) {
						MessageDialog.show(activity,"随机帐号密码注册失败",false, ""+result.errno, false, true, true);
						showVerifyRow();
						refreshCaptcha();
					} else {
						MessageDialog.show(activity,"随机帐号密码注册失败",true, ""+result.errno, false, true, true);
					}
					
					//显示错误描述
					String msg = "注册失败";
					if (!TextUtils.isEmpty(result.errmsg)) msg = result.errmsg;
					showErrorTip(msg + "（" + result.errno +"）");
				}
			}
			
		}.execute();
	}
	
	/**
	 * Carries the outcome from the worker thread to handleResult. errno starts at -1, so any path
	 * that never sets it counts as a failure.
	 */
	private static class RandomNameResult {
		public int errno = -1;
		public String errmsg;
		
		public String accountName;	//随机新账号
		public String password;		//注册账号的密码
	}
	
	/**
	 * Opens the agreement through a container activity started by class name. The HTML text itself
	 * travels in the URL extra, with the load-urldata flag set, and the screen orientation comes
	 * from the constructor intent, defaulting to true.
	 */
	private void openUserAgreement() {
		ActivityLauncher.hideSoftInput(activity);

		String htmlContent = USER_AGREEMENT_HTML;
		if (htmlContent.equals(USER_AGREEMENT_HTML)) {
			String title = LoginStrings.get(LoginStrings.StringKey.page_title_contract);
			boolean isPortraitScreen = intent.getBooleanExtra("screen_orientation", true);
			int function_code = 263;
			Intent containerIntent = new Intent();
			containerIntent.putExtra("screen_orientation", isPortraitScreen);
			containerIntent.putExtra("function_code", function_code);
			containerIntent.setClassName(activity.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			containerIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", title);
			containerIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", htmlContent);
			containerIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);
			containerIntent.putExtra("is_in_sdk_call",true);
			activity.startActivity(containerIntent);
		}

	}
	
	/**
	 * One listener serves both the close icon and the register button, and tells them apart by
	 * comparing view identity.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (closeButton == v) {
				//关闭行为
				goBack();
			} else if (registerButton == v) {
				//快速注册
				submitRegister();
				// The log line and the stat event are sent after every click on the register
				// button, even when submitRegister stopped at a validation check.
				Logger.log("dev","quick btn click..." );
				StatReporter.onEvent(activity, "360sdk_login_account_login_click_quick");
			}
		}
	};
	
	private void goBack() {
		// Action 2 with null extras, unlike loginGame, which sends the same action with login
		// details.
		callback.onAction(2, null);
	}
	
	/**
	 * When the box is unticked, a dialog is shown and false is returned at once. Cancel closes the
	 * form through goBack; the other button only hides the keyboard and does not tick the box, so
	 * the user must tick it and submit again.
	 */
	private boolean checkAgreementAccepted() {
		if (agreeCheckBox.isChecked() == false) {
			CustomDialog d = new CustomDialog(activity, null);
			d.addMessageView(null,
					LoginStrings.get(LoginStrings.StringKey.reg_approve_contract));
			d.setNegativeButton(LoginStrings.get(LoginStrings.StringKey.reg_cancle), // 取消
					new CustomDialog.ClickCallback() {
						@Override
						public void onClick2(View v) {
							goBack();
						}
					});

			d.setPositiveButton(LoginStrings.get(LoginStrings.StringKey.reg_back_check), // 回去勾选 
					new CustomDialog.ClickCallback() {
						@Override
						public void onClick2(View v) {
							ActivityLauncher.hideSoftInput(activity);
						}
					});
			d.setCancelable(true);
			d.show();
			return false;
		}

		return true;
	}
	
	/**
	 * Rules are checked in order: empty, shorter than 6, longer than 20, then weak. The first
	 * failure shows its tip and returns false. For example, length 5 fails, lengths 6 and 20 pass
	 * the length checks, and 21 fails.
	 */
	private boolean checkPassword(String text) {
		Logger.debug("RandomAccountInputDialog", "checkPassword");

		if (TextUtils.isEmpty(text)) {
			showErrorTip(LoginStrings.get(LoginStrings.StringKey.reg_pwd_empty));
			return false;
		}

		if (text.length() < 6) {
			showErrorTip(String.format(
					LoginStrings.get(LoginStrings.StringKey.reg_pwd_too_short),
					6));
			return false;
		}

		if (text.length() > 20) {
			showErrorTip(String.format(
					LoginStrings.get(LoginStrings.StringKey.reg_pwd_too_long),
					20));
			return false;
		}

		// A password is rejected if either helper flags it, so it must pass both checks to be
		// accepted.
		if (LoginReporter.isPoorPassword(text) || ActivityLauncher.isWeakPassword(text)) {
			showErrorTip(LoginStrings.get(LoginStrings.StringKey.reg_pwd_poor));
			return false;
		}

		return true;
	}
	
	/**
	 * Hands the new account to the listener as string extras: the generated name, the password,
	 * login_type "1" and a flag marking it as a random account.
	 */
	private void loginGame(String name, String pass) {
		Logger.log("dev","random name:" + name );
		Logger.debug("RandomAccountInputDialog", "loginGame entry!");
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("login_name", name);
		extras.put("login_pwd", pass);
		extras.put("login_type", "1");
		extras.put("login_random_account", "true");

		callback.onAction(2, extras);
		Logger.log("dev","random login success..." );

		//统计
		HashMap<String, String> stats = new HashMap<String, String>();
		stats.put("login_type", "random");
		stats.put("login_from_type", "8");
	}
}

/*
 * Shows a new customer in two steps. The list row passed in appears at once; then a worker thread
 * posts SessionId and MEMBER_ID to GetNewMemberDetail.do, and showMember replaces the text on the
 * UI thread. Each FIELDS pair gives a JSON key and its label, and coded values are turned into
 * words before display.
 */
package com.example.panpass.select;

import android.view.View;
import android.widget.TextView;

import com.example.panpass.base.BaseActivity;
import com.example.panpass.base.GVariables;
import com.example.panpass.base.JsonString;
import com.example.panpass.entity.NewMember;
import com.example.panpass.feiheapp.R;
import com.example.panpass.util.WcfNetUtil;

import org.json.JSONObject;

/**
 * 新客详情：先显示列表中的那位新客，GetNewMemberDetail.do 答复后显示开新客时登记的全部资料。
 */
public class NewMemberSearchDetailActivity extends BaseActivity {

	// 开新客（StockOut3）登记的字段及其名称
	private static final String[][] FIELDS = { { "ConsumerName", "姓名" }, { "MobilePhone", "手机号码" },
			{ "SecondTelNum", "其他联系方式" }, { "Gender", "性别" }, { "FamilyRole", "与宝宝关系" },
			{ "BName", "宝宝姓名" }, { "BGender", "宝宝性别" }, { "BBirthDay", "宝宝生日" }, { "DueDate", "预产期" },
			{ "BirthCertificateCode", "出生证号" }, { "MomID", "妈妈身份证号" }, { "Address", "地址" },
			{ "Email", "邮箱" }, { "SourceName", "渠道" }, { "IsJoin", "参加活动" }, { "Remark", "备注" } };

	private TextView tvDetail;
	private String memberId;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_newmembersearchdetail);
		initTitle(null, "新客详情", null);
		// memberId is a separate extra from the row object, so the caller must send both.
		memberId = getIntent().getStringExtra("MEMBER_ID");
		NewMember member = (NewMember) getIntent().getSerializableExtra("panpass.intent.params1");
		tvDetail = (TextView) findViewById(R.id.tv_member_detail);
		tvDetail.setText("姓名：" + member.getMemberName() + "\n手机号码：" + member.getMemberMobile()
				+ "\n首次购买：" + member.getFristBuyTime() + "\n购买产品：" + member.getProductName()
				+ "\n是否有效：" + member.getIsEffective());
		getData();
	}

	private void getData() {
		new Thread() {
			public void run() {
				String result = null;
				try {
					JsonString js = new JsonString() {
					};
					js.addElement("SessionId", GVariables.getInstance().getSessionId());
					js.addElement("MemberId", memberId);
					JSONObject jb = new JSONObject();
					jb.put("parameters", js.jsonToString());
					result = WcfNetUtil.mpost(
							GVariables.server() + "/AppWebApi.svc/webapi/ST/GetNewMemberDetail.do", jb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed request leaves answer null; parsing it in showMember then fails, and
				// the catch there shows the error toast.
				final String answer = result;
				runOnUiThread(new Runnable() {
					public void run() {
						showMember(answer);
					}
				});
			}
		}.start();
	}

	private void showMember(String answer) {
		try {
			JSONObject jb = new JSONObject(answer);
			if (jb.optInt("State") != 1) {
				showToast(jb.optString("Msg"));
				return;
			}
			// 资料在 Data 对象里，没有 Data 时就在顶层
			JSONObject m = jb.optJSONObject("Data");
			if (m == null) {
				m = jb;
			}
			StringBuilder sb = new StringBuilder();
			for (String[] f : FIELDS) {
				// optString gives "" for a missing key, so an absent field still prints its label
				// with an empty value.
				String v = m.optString(f[0]);
				if (f[0].equals("Gender") || f[0].equals("BGender")) {
					v = "1".equals(v) ? "男" : "2".equals(v) ? "女" : v;
				} else if (f[0].equals("FamilyRole") && v.length() > 0) {
					// 关系码与下拉位置的对应同开新客页：9 是第 12 项，10-12 是第 9-11 项
					int code = Integer.parseInt(v);
					// Code 9 gives position 12, 11 gives 10, and 4 stays 4. A position past the
					// array end keeps the raw code, and a non-numeric code throws into the catch.
					int pos = code == 9 ? 12 : code >= 10 && code <= 12 ? code - 1 : code;
					String[] roles = getResources().getStringArray(R.array.relationship);
					v = pos < roles.length ? roles[pos] : v;
				} else if (f[0].equals("IsJoin")) {
					v = "1".equals(v) ? "是" : "2".equals(v) ? "否" : v;
				}
				sb.append(f[1]).append("：").append(v).append("\n");
			}
			// trim drops the newline after the last field.
			tvDetail.setText(sb.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
			showToast("读取新客详情失败，请检查后重试");
		}
	}

	@Override
	public void onClick(View v) {
	}
}

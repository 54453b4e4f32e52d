package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.callback.PayListener;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.payview.choice.ChoiceAdapter;
import com.zentero.qcoinpay.request.SetPwdRequester;
import com.zentero.qcoinpay.utils.ToastUtil;

/** Sets the pay password, typed twice, with a security question and its answer. */
public class PassWordPage {

    private final LinearLayout view;
    private final PayListener listener;
    /**
     * Index of the chosen question; it stays 0, the first row, when the user picks none.
     */
    private int question;

    public PassWordPage(Activity activity, String bankName, PayListener payListener) {
        listener = payListener;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on empty areas stop here instead of reaching views underneath.
        view.setClickable(true);
        TextView title = new TextView(activity);
        title.setText(bankName);
        view.addView(title);
        final EditText pwd = pwdInput(activity, LocalizedStrings.get(StringKey.input_new_pwd));
        final EditText again = pwdInput(activity, LocalizedStrings.get(StringKey.input_pwd_again));
        final ChoiceAdapter questions = new ChoiceAdapter(activity, SetPwdRequester.QUESTIONS);
        ListView list = new ListView(activity);
        list.setAdapter(questions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The adapter is told as well, so the chosen row shows as selected.
                question = position;
                questions.setSelectedIndex(position);
            }
        });
        view.addView(list);
        final EditText answer = new EditText(activity);
        answer.setHint(LocalizedStrings.get(StringKey.input_answer));
        view.addView(answer);
        Button confirm = new Button(activity);
        confirm.setText(LocalizedStrings.get(StringKey.confirm));
        confirm.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                String text = pwd.getText().toString();
                // Rejects empty or mismatched entries; the length is not checked here.
                if (text.isEmpty() || !text.equals(again.getText().toString())) {
                    ToastUtil.showToast(v.getContext(), LocalizedStrings.get(StringKey.input_legal_pwd));
                    return;
                }
                // The question goes out 1-based: row 0 is sent as "1". The answer is sent
                // untrimmed and may be empty.
                listener.clickSetPwd(text, null, String.valueOf(question + 1), answer.getText().toString());
            }
        });
        view.addView(confirm);
    }

    private EditText pwdInput(Activity activity, String hint) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        // A number pad whose digits are masked as typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Each input is appended when made, so creation order is page order: title, password,
        // repeat, list, answer, confirm.
        view.addView(input);
        return input;
    }

    public View getView() {
        return view;
    }

    public void close() {
        listener.goBack(PassWordPage.class.getName(), 200);
    }
}

/*
 * A read-only dialog that fills six question and answer TextView pairs from a caller-supplied list
 * of DailyQuestionVO and sets its window to 90% of the screen width.
 */
package com.jalvano.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.model.DailyQuestionVO;

import java.util.List;

public class MyHistoryDialog extends Dialog {
    private Context context;
    /**
     * Must hold at least six entries: init reads indices 0 to 5, and a shorter list throws
     * IndexOutOfBoundsException when the dialog is created.
     */
    private List<DailyQuestionVO> questions;
    private TextView question_one, question_two, question_three, question_four,
            question_five, question_six;
    private TextView answer_one, answer_two, answer_three, answer_four,
            answer_five, answer_six;

    public MyHistoryDialog(Context context, List<DailyQuestionVO> questions) {
        super(context, R.style.dialog_today_record);
        this.context = context;
        this.questions = questions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog_history);
        init();
    }

    /**
     * Runs from onCreate, after setContentView, so the view lookups succeed. Entry k of the list
     * fills row k+1, so the list order decides the display order.
     */
    public void init() {
        question_one = (TextView) findViewById(R.id.question_one);
        answer_one = (TextView) findViewById(R.id.answer_one);
        // Getters are passed straight to setText; a null question or answer leaves that TextView
        // empty.
        question_one.setText(questions.get(0).getQ());
        answer_one.setText(questions.get(0).getA());
        question_two = (TextView) findViewById(R.id.question_two);
        answer_two = (TextView) findViewById(R.id.answer_two);
        question_two.setText(questions.get(1).getQ());
        answer_two.setText(questions.get(1).getA());
        question_three = (TextView) findViewById(R.id.question_three);
        answer_three = (TextView) findViewById(R.id.answer_three);
        question_three.setText(questions.get(2).getQ());
        answer_three.setText(questions.get(2).getA());
        question_four = (TextView) findViewById(R.id.question_four);
        answer_four = (TextView) findViewById(R.id.answer_four);
        question_four.setText(questions.get(3).getQ());
        answer_four.setText(questions.get(3).getA());
        question_five = (TextView) findViewById(R.id.question_five);
        answer_five = (TextView) findViewById(R.id.answer_five);
        question_five.setText(questions.get(4).getQ());
        answer_five.setText(questions.get(4).getA());
        question_six = (TextView) findViewById(R.id.question_six);
        answer_six = (TextView) findViewById(R.id.answer_six);
        question_six.setText(questions.get(5).getQ());
        answer_six.setText(questions.get(5).getA());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = this.context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // For example, a 720-pixel-wide screen gives 648.
        lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(lp);
    }
}

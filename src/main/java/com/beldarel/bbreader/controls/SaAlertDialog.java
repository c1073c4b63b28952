/*
 * Builds a styled confirmation dialog with up to three buttons, an optional second message, an
 * optional checkbox row and an optional custom content view. The config methods only store texts,
 * callbacks and flags in fields, and onCreate reads them once when the dialog is first created, so
 * they must be called before it is first shown to take effect. A yes press goes through
 * raiseYesAction: predictYes can veto it, then the checkbox state is reported, the yes callback
 * runs and dismissal is posted. Empty texts leave the layout's own defaults in place.
 */
package com.beldarel.bbreader.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.beldarel.readeroid.R;

public class SaAlertDialog extends Dialog
{
    private String title;
    private String yesText;
    private String noText;
    private String middleText;
    private String msg;
    private String secondaryMsg;
    private Runnable onYes;
    private Runnable onNo;
    protected Runnable onMiddle;
    private String checkBoxText;
    private boolean defaultChecked;
    private Action<Boolean> onCheckResult;
    private CheckBox cbDlgCheckBox;
    private TextView tvCheckBoxText;
    /**
     * How many buttons onCreate keeps: 1 shows only yes, 2 hides the middle button, and any other
     * value leaves all three visible.
     */
    private int btnNum;
    /**
     * When set, onCreate hides all three buttons whatever btnNum says.
     */
    private boolean hideButtons;
    private View contentView;
    private ViewGroup contentArea;
    /**
     * Zero keeps the layout's text size for the main message.
     */
    private int contentTextSize;

    public SaAlertDialog(Context context)
    {
        // The constructor's default of two buttons shows yes and no only.
        super(context, R.style.saBaseDlgStyle);
        btnNum = 2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alertdlgview);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A null or empty title keeps whatever text the layout gives tvTitle.
        if (!TextUtils.isEmpty(title))
        {
            tvTitle.setText(title);
        }

        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        if (!TextUtils.isEmpty(msg))
        {
            tvContent.setText(msg);

            // The size override sits inside the message check, so it applies only when a message
            // was set.
            if (contentTextSize != 0)
            {
                tvContent.setTextSize(contentTextSize);
            }
        }

        Button btnYes = (Button) findViewById(R.id.btnYes);
        if (!TextUtils.isEmpty(yesText))
        {
            btnYes.setText(yesText);
        }

        Button btnNo = (Button) findViewById(R.id.btnNo);
        if (!TextUtils.isEmpty(noText))
        {
            btnNo.setText(noText);
        }

        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routing through raiseYesAction gives a click and a direct call the same
                // predictYes gate and callback order.
                raiseYesAction();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onNo != null)
                {
                    onNo.run();
                }
                // Dismissal is posted to a handler on the current thread, so it runs after this
                // click handling and after onNo has returned.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismiss();
                    }
                });
            }
        });

        Button btnMiddle = (Button) findViewById(R.id.btnMiddle);
        if (!TextUtils.isEmpty(middleText))
        {
            btnMiddle.setText(middleText);
        }
        btnMiddle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onMiddle != null)
                {
                    onMiddle.run();
                }
                // Unlike yes and no, the middle button dismisses at once, inside the click.
                dismiss();
            }
        });
        // For example, btnNum 1 leaves only yes, 2 leaves yes and no, and 3 keeps all three.
        if (btnNum == 1)
        {
            btnNo.setVisibility(View.GONE);
            btnMiddle.setVisibility(View.GONE);
        }
        else if (btnNum == 2)
        {
            btnMiddle.setVisibility(View.GONE);
        }

        // Lets the main message scroll inside its TextView when the text is longer than the view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        //===============secondaryMsg=================//
        if (!TextUtils.isEmpty(secondaryMsg))
        {
            // The secondary view is only looked up and shown when text is set; otherwise it keeps
            // the layout's visibility.
            TextView tvSecondaryContent = (TextView) findViewById(R.id.tvSecondaryContent);
            tvSecondaryContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvSecondaryContent.setText(secondaryMsg);
            tvSecondaryContent.setVisibility(View.VISIBLE);
        }

        //============checkbox==============//
        if (!TextUtils.isEmpty(checkBoxText))
        {
            findViewById(R.id.areaCheckbox).setVisibility(View.VISIBLE);
            cbDlgCheckBox = (CheckBox) findViewById(R.id.cbDlgCheckBox);
            tvCheckBoxText = (TextView) findViewById(R.id.tvCheckBoxText);
            tvCheckBoxText.setText(checkBoxText);   // 显示 check box 的提示信息
            cbDlgCheckBox.setChecked(defaultChecked); // 设置默认的状态：是否选中
            // A tap anywhere in the row flips the box; the state is not reported on each toggle
            // but read later by callbackCheckResult.
            findViewById(R.id.areaCheckbox).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    boolean isChecked = !cbDlgCheckBox.isChecked();
                    cbDlgCheckBox.setChecked(isChecked);
                }
            });
        }
        if (contentView != null)
        {
            //自定义view//
            contentArea = (ViewGroup) findViewById(R.id.contentArea);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Clears whatever the content area held before adding the custom view at full width
            // and wrapped height.
            contentArea.removeAllViews();
            contentArea.addView(contentView, lp);
        }
       /*
       没有显示的必要按钮
       
       */
        if (hideButtons)
        {
            findViewById(R.id.btnYes).setVisibility(View.GONE);
            findViewById(R.id.btnMiddle).setVisibility(View.GONE);
            findViewById(R.id.btnNo).setVisibility(View.GONE);
        }
        
    }

    /**
     * Expects the checkbox row to have been built, which onCreate does only when checkBoxText was
     * non-empty.
     */
    protected void callbackCheckResult()
    {
        if (onCheckResult != null)
        {
            boolean isChecked = cbDlgCheckBox.isChecked();//确认框的状态
            onCheckResult.execute(isChecked);
        }
    }

    //这个方法分别加载标题和内容的提示信息
    public void configText(int titleId, int msgId)
    {
        // Both ids are resolved through AppBase and then stored through the two-string overload.
        String title = AppBase.getString(titleId);
        String msg = AppBase.getString(msgId);

        configText(title, msg);
    }

    /**
     * Replaces title and message; any earlier secondaryMsg is kept.
     */
    public void configText(String title, String msg)
    {
        this.title = title;
        this.msg = msg;
    }

    public void configText(String title, String msg, String secondaryMsg)
    {
        this.title = title;
        this.msg = msg;
        this.secondaryMsg = secondaryMsg;
    }

    //这里对应的是"肯定"按钮的点击事件
    public void configYesButton(final int textId,
                                final Runnable onYes)
    {
        String text = AppBase.getString(textId);
        configYesButton(text, onYes);
    }

    /**
     * A null callback still lets yes dismiss the dialog, but then no checkbox result is reported.
     */
    public void configYesButton(final String text, 
    							Runnable onYes)
    {
        this.yesText = text;
        this.onYes = onYes;
    }

    //这里对应的是"否定"按钮的点击事件
    public void configNoButton(final String text, Runnable onNo)
    {
        this.noText = text;
        this.onNo = onNo;
    }
    
    public void configNoButton(int textId, Runnable onNo)
    {
        String text = AppBase.getString(textId);
        configNoButton(text, onNo);
    }
    
    /**
     * The middle button is only shown when setButtonNum sets a value other than 1 or 2.
     */
    public void configMiddleButton(final String text, Runnable onMiddle)
    {
        this.middleText = text;
        this.onMiddle = onMiddle;
    }
    
    /**
     * Takes effect only before the dialog is first shown, since onCreate reads it once.
     */
    public void setButtonNum(int btnNum)
    {
        this.btnNum = btnNum;
    }

    //这里配置"是否选中"
    public void configCheckBox(String checkBoxText, Action<Boolean> onCheckResult, boolean defaultChecked)
    {
        // A non-empty text is what makes onCreate show and wire the checkbox row.
        this.checkBoxText = checkBoxText;
        this.onCheckResult = onCheckResult;
        this.defaultChecked = defaultChecked;
    }

    /**
     * onCreate adds this view to the content area, replacing its existing children.
     */
    public void alterCustomView(View customView)
    {
        contentView = customView;
    }

    public void hideButtons()
    {
        hideButtons = true;
    }

    public interface Predict<T>
    {
        T execute();
    }

    //选择肯定前的判断，为null时直接通过
    public Predict<Boolean> predictYes;

    public void raiseYesAction()
    {
        // A null predicate lets yes through; a predicate returning false leaves the dialog open
        // and runs nothing.
        if (predictYes == null || predictYes.execute())
        {
            if (onYes != null)
            {
                // The checkbox result is delivered before onYes runs, and only when an onYes
                // callback exists.
                this.callbackCheckResult();
                onYes.run();
            }
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            });
        }
    }

    /**
     * Stored for onCreate; it applies only when it is non-zero and a message is set.
     */
    public void setContentTextSize(int textSizeInPx)
    {
        contentTextSize = textSizeInPx;
    }
}

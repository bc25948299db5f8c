/*
 * Checks text typed into input fields and, when a rule is broken, shows a centered short toast and
 * undoes the input. Per-character checks get the just-typed char and the selection bounds and
 * delete the char before the cursor, while the whole-string checks only report. Every check
 * cancels the toast held in myToast before showing a new one, so only the latest message stays on
 * screen. Most messages are prefixed with msg, which is set through setMsg.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;

/**
 * <p/>
 * 输入框限制大全
 */
public class EditTextLimit {

    private Context mContext;
    /**
     * Prefix for the toast texts; it is null until setMsg is called, and string concatenation then
     * writes the word null in front of the message.
     */
    private String msg;
    /**
     * The one toast currently shown by any check, kept so the next check or toastCancel can
     * dismiss it.
     */
    private Toast myToast;

    public EditTextLimit(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * 判断一个字符输入是否是汉字
     * 还可以添加匹配的位置，方便使用其他的unicode进行匹配
     *
     * @param c
     * @return
     */
    public boolean isChinese(char c) {
        // Counts CJK ideographs and also CJK punctuation, general punctuation and
        // halfwidth/fullwidth forms, so curly quotes and fullwidth Latin letters return true as
        // well.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * 汉字限制
     *
     * @param s
     * @param c
     * @param selectionStart
     * @param selectionEnd
     * @return
     */
    public boolean ChineseLimit(Editable s, char c, int selectionStart, int selectionEnd) {

        boolean flag = false;

        // Because isChinese already catches curly quotes and the fullwidth apostrophe, only the
        // ASCII quote, double quote and comma reach CommaAndQuotationLimit from here, and they get
        // its message instead.
        if (isChinese(c)) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + mContext.getString(R.string.tips_not_support_chinese_characters), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            // Removes the one char before the cursor, so selectionStart must be at least 1; e.g.
            // typing c into ab gives abc with both bounds at 3, and delete(2, 3) removes c.
            s.delete(selectionStart - 1, selectionEnd);
            flag = true;
        } else {
            flag = CommaAndQuotationLimit(s, c, selectionStart, selectionEnd);
        }
        return flag;

    }

    /**
     * 逗号和引号限制
     *
     * @param s
     * @param c
     * @param selectionStart
     * @param selectionEnd
     * @return
     */
    public boolean CommaAndQuotationLimit(Editable s, char c, int selectionStart, int selectionEnd) {

        String b = String.valueOf(c);

        // The string has one char, so the match holds only when that char is one of the listed
        // ASCII or typographic quotes or an ASCII comma.
        if (b.matches("['\"＇’‘“”,]*$")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + mContext.getString(R.string.tips_not_support_comma_and_Quote), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            s.delete(selectionStart - 1, selectionEnd);
            return true;
        }
        return false;

    }

    /**
     * 特殊字符限制
     */
    public boolean SpecialCharacterLimit(Editable s, char c, int selectionStart, int selectionEnd) {
        String b = String.valueOf(c);

        // True only for an ASCII or fullwidth ampersand.
        if (b.matches("[&＆]*$")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + mContext.getString(R.string.tips_not_special_character), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            s.delete(selectionStart - 1, selectionEnd);
            return true;
        }
        return false;

    }

    /**
     * 长度限制
     *
     * @param s
     * @param length
     * @param limitLength
     * @param selectionStart
     * @param selectionEnd
     * @return
     */
    public boolean LengthLimit(Editable s, int length, int limitLength, int selectionStart, int selectionEnd) {


        // length comes from the caller rather than from s; e.g. length 33 with limitLength 32
        // deletes only the last typed char, whatever the size of the overflow.
        if (length > limitLength) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + mContext.getString(R.string.tips_input_length) + limitLength, Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            s.delete(selectionStart - 1, selectionEnd);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 汉字和长度限制
     *
     * @param s
     * @param c
     * @param length
     * @param limitLength
     * @param selectionStart
     * @param selectionEnd
     */
    public void ChineseAndLength(Editable s, char c, int length, int limitLength, int selectionStart, int selectionEnd) {
        // The length check runs only when the character passed the Chinese and comma/quote checks,
        // since any deletion there already undid the input.
        if (ChineseLimit(s, c, selectionStart, selectionEnd)) {
        } else if (LengthLimit(s, length, limitLength, selectionStart, selectionEnd)) {
        }
    }


    public void wifiNameLimit(Editable s, char c, int length, int limitLength, int selectionStart, int selectionEnd) {

        // A length overflow stops here, before the content check.
        if (LengthLimit(s, length, limitLength, selectionStart, selectionEnd)) {
            return;
        }

        String cString = s.toString();

        // Unlike the other checks, this one tests the whole text, so pasted text is covered too;
        // e.g. ab#c is rewritten to abc.
        if (!cString.matches("^[a-zA-Z0-9\\-\\_\\ ]*$")) {
            if (myToast != null) {
                myToast.cancel();
            }

            myToast = Toast.makeText(mContext, mContext.getString(R.string.tips_wifi_name_limit), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();

            // 删除所有不合法字符
            cString = cString.replaceAll("[^a-zA-Z0-9\\-\\_\\ ]", "");
            // Replacing the full range swaps the Editable's whole content for the filtered string.
            s.replace(0, s.length(), cString);
        }

    }

    /**
     * 判断输入的字符串是否以字母或数字开头
     *
     * @return
     */
    public boolean startWithLetterAndNumber(String str) {
        // Null or empty input returns false without a toast; the startWith* and endWidthSpace
        // checks all share this guard.
        if (str == null || str.equals("")) {
            return false;
        }

        // Returns true when the rule holds, the reverse of startWithPoint, endWidthSpace and
        // startWithSpace, which return true when it is broken.
        if (!str.substring(0, 1).matches("^[a-zA-Z0-9]*$")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + mContext.getString(R.string.tips_not_support_start_with_characters), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            return false;
        }
        return true;
    }

    /**
     * 判断输入的字符串是否以字母开头
     *
     * @return
     */
    public boolean startWithLetter(String str) {
        if (str == null || str.equals("")) {
            return false;
        }

        if (!str.substring(0, 1).matches("^[a-zA-Z]*$")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + "只能以字母开头", Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否以点开头
     *
     * @return
     */
    public boolean startWithPoint(String str) {
        if (str == null || str.equals("")) {
            return false;
        }

        if (str.substring(0, 1).equals(".")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, mContext.getString(R.string.tips_not_support_start_with_point), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            return true;
        }

        return false;

    }

    /**
     * 判断字符串是否以空格结束
     *
     * @return
     */
    public boolean endWidthSpace(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        // Takes just the last char; only a plain space counts, not tabs or fullwidth spaces.
        String temp = str.substring(str.length() - 1, str.length());
        if (temp.equals(" ")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, msg + mContext.getString(R.string.tips_not_support_end_with_space), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            return true;
        }
        return false;

    }


    /**
     * 判断字符串是否以空格开头
     *
     * @return
     */
    public boolean startWithSpace(String str) {
        if (str == null || str.equals("")) {
            return false;
        }

        if (str.substring(0, 1).equals(" ")) {
            if (myToast != null) {
                myToast.cancel();
            }
            myToast = Toast.makeText(mContext, mContext.getString(R.string.tips_not_support_start_with_space), Toast.LENGTH_SHORT);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            return true;
        }
        return false;

    }

    /**
     * 设置错误提示信息
     *
     * @param msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Dismisses whatever message the last check showed; does nothing if none was shown.
     */
    public void toastCancel() {
        if (myToast != null) {
            myToast.cancel();
        }
    }


}

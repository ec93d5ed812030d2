/*
 * Describes one question of a form: its type code (fill-in, single or multiple choice, picture,
 * signature, score result, fill-in with picture, scan), prompt and hint, answer text, choice
 * options with checked flags, attached pictures and editing state. Several accessors use names
 * that differ from the fields they wrap: getQuestion and setQuestion use subject, getSubTitle and
 * setSubTitle use remark, getAnswer and setAnswer use value, and getItemCheckModels uses items.
 * Equality depends only on field, so a list of questions can be searched or deduplicated by field
 * name.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 表单单个问题model
 */

public class FormItemQueModel implements Serializable {
    /**
     * A negative marker value, outside the question type codes 1 to 8.
     */
    public static final int QUE_TYPE_NO_MORE_DATA = -1;
    public static final int QUE_TYPE_FILL_IN = 1; //输入框问题
    public static final int QUE_TYPE_SINGLE_SELECT = 2; //单选
    public static final int QUE_TYPE_MULTIPLE_SELECT = 3; //多选
    public static final int QUE_TYPE_PIC_IMG = 4; //图片模块
    public static final int QUE_TYPE_SIGN = 5; //签字
    public static final int QUE_TYPE_SCORE_RESULT = 6; //分数结果
    public static final int QUE_TYPE_FILL_IN_WITH_PIC = 7; //带图片的输入框问题

    public static final int QUE_TYPE_SCAN_PIC = 8; //扫描

    public static final int CAN_PASS = 1;
    public static final int NOT_CAN_PASS = 0;

    public ArrayList<PicItemModel> pics;
    /**
     * Defaults to QUE_TYPE_FILL_IN, so a question whose type is never set reports the fill-in
     * type.
     */
    public int type = QUE_TYPE_FILL_IN;//问题类型
    public String subject; //问题
    public String remark; //问题提示
    /**
     * Starts as an empty string rather than null, so getAnswer returns "" for a question that was
     * never answered.
     */
    public String value = "";//答案
    public List<ItemCheckModel> items; //单选多选答案
    public boolean modifing; //是否正在修改答案
    public boolean finished; //答案是否已填写
    public String tempValue; //临时数据
    public String signLocalPic;//签字图片
    public String id;//问题 id
    public int maxTimes; //图片添加张数  当为 type == 4 时有效
    public int length; //答案长度
    public int check;//是否检查  1：进行多选校验
    public boolean hasPassed;// 是否可以通过
    public String field; //字段名称
    public String suffix; //图片个数
    public String mark; //图片个数
    public int passed; //正确答案
    public boolean hide; //该问题默认不显示,当答案为此问题的正确答案时，才显示此问题
    public String imgValue;//最后时段拍照图片,local path
    public String imgField;//最后时段拍照字段
    public int number;//分数
    public int isLongSign;//是否为长签字(0:正常, 1:长-百度接口)
    public int hideQuestionSize;//隐藏问题的个数

    public boolean sucessed; //所有问题是否填写完成(或正常)
    public int cacl; //计算答案所用的 答案总数(多选时必用)
    public int checkResult; //检查答案的返回值

    public ArrayList<PicItemModel> getPics() {
        return pics;
    }
    public void setPics(ArrayList<PicItemModel> pics) {
        this.pics = pics;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return subject;
    }

    public void setQuestion(String question) {
        this.subject = question;
    }

    public String getSubTitle() {
        return remark;
    }

    public void setSubTitle(String subTitle) {
        this.remark = subTitle;
    }

    /**
     * A value of exactly one space comes back as an empty string; null and every other value come
     * back unchanged. Example: " " gives "", while "  " (two spaces) and null pass through as they
     * are.
     */
    public String getAnswer() {
        if(this.value != null)
            if(" ".equals(this.value))
                return "";
        return value;
    }

    /**
     * Stores the answer as given, a single space included; only getAnswer maps that space to
     * empty.
     */
    public void setAnswer(String answer) {
        this.value = answer;
    }

    public List<ItemCheckModel> getItemCheckModels() {
        return items;
    }

    public void setItemCheckModels(List<ItemCheckModel> itemCheckModels) {
        this.items = itemCheckModels;
    }

    public boolean isModifing() {
        return modifing;
    }

    public void setModifing(boolean modifing) {
        this.modifing = modifing;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTempValue() {
        return tempValue;
    }

    public void setTempValue(String tempValue) {
        this.tempValue = tempValue;
    }

    public String getSignLocalPic() {
        return signLocalPic;
    }

    public void setSignLocalPic(String signLocalPic) {
        this.signLocalPic = signLocalPic;
    }

    /**
     * Equality uses only field, so two questions with the same field are equal whatever their
     * answers. null, another type or a different field (an unset one included) gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FormItemQueModel)) {
            return false;
        }
        FormItemQueModel model = (FormItemQueModel) obj;
        return model.field == null ? this.field == null : model.field.equals(this.field);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so equal objects keep equal hash codes however
        // field changes; in return, all questions fall into one hash bucket.
        return 1238133;
    }

    /**
     * One choice of a single or multiple choice question: an id, the text shown and whether it is
     * checked. getValue and setValue read and write name.
     */
    public static class ItemCheckModel implements Serializable {
        public String id;//问题id
        public String name;//问题显示值
        public boolean checked;//是否选中

        /**
         * checked starts false.
         */
        public ItemCheckModel(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return name;
        }

        public void setValue(String value) {
            this.name = value;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}

/*
 * Describes a violation and its penalty: the law, statute and rules breached, the ones the penalty
 * rests on, the cause, conduct, basis grade, penalty content and sub-entries.
 */
package com.ralveno.sunshineshop.model;

import java.util.List;

/**
 * @desc 违法详情处罚model
 */

public class LawDetailBean {

    public String violationLaw;
    public String punishBasisLaw;
    public String cause;
    public String illegalActivities;
    public String violationStatute;
    public String punishBasisStatute;
    public String basisGrade;
    public String punishBasisRules;

    public String violationRules;

    public List<LawDetailSubBean> statuteSubs;
    public String punishContent;

}

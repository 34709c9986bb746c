/*
 * Serializable public-field record holding an id, a question, its answer and an answer_flag int.
 */
package com.qiyukf.unicorn.model;

import java.io.Serializable;

public class RobotQuestion implements Serializable {

    public long id;

    public String question;

    public String answer;

    public int answer_flag;

}

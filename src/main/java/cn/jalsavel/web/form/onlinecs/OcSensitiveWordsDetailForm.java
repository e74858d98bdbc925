/*
 * A serializable holder for one word entry: its text, a wordType code, a use count, the time it
 * was added, and the compId and sensitiveWordsId it is filed under. Its accessors pass values
 * straight through without checks.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcSensitiveWordsDetailForm implements Serializable {

    private static final long serialVersionUID = 1016900504942421995L;

    private Integer id;
    private Integer compId;
    private Long sensitiveWordsId;
    private Integer wordType;
    private String word;
    /**
     * Starts null rather than zero, so a caller adding to the count must handle null before
     * unboxing.
     */
    private Integer useTimes;
    private Date addTime;

    public Integer getCompId() {
        return compId;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    public Long getSensitiveWordsId() {
        return sensitiveWordsId;
    }

    public void setSensitiveWordsId(Long sensitiveWordsId) {
        this.sensitiveWordsId = sensitiveWordsId;
    }

    public Integer getWordType() {
        return wordType;
    }

    public void setWordType(Integer wordType) {
        this.wordType = wordType;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

	public Integer getUseTimes() {
		return useTimes;
	}

	public void setUseTimes(Integer useTimes) {
		this.useTimes = useTimes;
	}
}

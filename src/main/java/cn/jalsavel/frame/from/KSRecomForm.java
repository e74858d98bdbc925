package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSRecomForm implements Serializable {

	private static final long serialVersionUID = 891592059941268949L;

	private Long id;
	private String word;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

}

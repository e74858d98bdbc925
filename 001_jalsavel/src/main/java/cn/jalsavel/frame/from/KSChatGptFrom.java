package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSChatGptFrom implements Serializable {

	private static final long serialVersionUID = 3612204358923426389L;

}

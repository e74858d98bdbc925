package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSVisitorColorForm implements Serializable {

	private static final long serialVersionUID = -420514460534310396L;

}

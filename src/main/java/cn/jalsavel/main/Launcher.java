package cn.jalsavel.main;

/**启动入口: 参数 [启动方式, 公司ID, 登录名] 交给 MainCtrl.startApp**/
public class Launcher {

	public static void main(String[] args) {
		MainCtrl.getInstance().startApp(args);
	}
}

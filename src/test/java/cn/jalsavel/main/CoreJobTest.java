package cn.jalsavel.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.personset.inside.PersonAboutMe;
import cn.jalsavel.cs.setup.personset.inside.PersonHeadPortrait;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

/**
 * What much of the program rests on: a visitor's update that the socket hands to a job reaches the visitor
 * list on the display thread; a new personal settings file gets its defaults; the login carries no
 * paid service; a result that a job hands to a callback reaches the window's own hook (the avatar); a
 * 1 MB picture is within the size the login allows; a query with nothing kept gets the empty shape its
 * caller reads.
 */
public class CoreJobTest extends JobTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		// the seed as it was, with a line that once turned paid services on
		File seed = File.createTempFile("seed", ".properties");
		Files.write(seed.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/stubserver.properties")), "ISO-8859-1")
				+ "\nfeatures=AF_PC_ENTLOGO,AF_OC_DIRCHAT\n").getBytes("ISO-8859-1"));
		startServer("--seed", seed.getPath());
		login("agent", "agent123");
		// the main window's parts get their sizes (its painting is not needed here)
		mainShell.layout(true, true);
	}

	@Test
	public void loginCarriesNoPaidServices() throws Exception {
		LocalMemoryService memory = LocalSourceCtrl.getInstance().getMemoryService();
		for (IncrementServices feature : IncrementServices.values()) {
			assertFalse(feature.name(), memory.hasIncrementService(feature.name()));
		}
	}

	@Test
	public void newAvatarIsApplied() throws Exception {
		turnOnFeatures(IncrementServices.AF_PC_ENTLOGO.name());
		// the toolbar's logo: the personal settings open on "about me", which has the avatar row now
		mainCtrl.openPersonSetup();
		PersonAboutMe aboutMe = find(PersonAboutMe.class);
		assertNotNull(aboutMe);
		// the agent picks a picture and saves it in the avatar dialog
		File picture = File.createTempFile("avatar", ".png");
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { new ImageData(60, 60, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
		loader.save(picture.getPath(), SWT.IMAGE_PNG);
		PcCustomerInfo me = (PcCustomerInfo) PersonSetCtrl.getInstance().getCurrentCustomer();
		PersonHeadPortrait dialog = new PersonHeadPortrait(aboutMe, String.valueOf(me.getBaseCustomerId()), picture.getPath(),
				PcConstant.PERSONABOUTME_HEAD);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(dialog.saveOrUpate());
		assertTrue("the dialog closes", waitFor(20, () -> dialog.getShell() == null));
		assertNotNull("the new avatar is the agent's", me.getHeadPortrait());
		// and the stand-in serves it at the address the client builds
		try (InputStream in = new URL(Httptools.getFileHost() + me.getHeadPortrait()).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void oneMegabyteImageIsSent() throws Exception {
		Long recId = ((Number) visitor("enter", "name=Pictures")).longValue();
		assertTrue(waitFor(10, () -> LocalSourceCtrl.getInstance().getMemoryService().getTdVisitorInfo(recId) != null));
		SocketCtrl.getInstance().acceptChat(recId);
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		File picture = File.createTempFile("picture", ".png");
		Files.write(picture.toPath(), new byte[1024 * 1024]);
		// a picture pasted in the editor goes out with the message, within the size the login allows
		assertTrue(messageCtrl.sendMessageToVisitor("<img src=\"file:///" + picture.getPath() + "\">"));
	}

	@Test
	public void queryWithNothingKeptGivesItsWindowAnEmptyList() throws Exception {
		final Object[] result = { null };
		// the visitor history's leave-word tab asks for the dialog's leave words
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", 1L);
		mainCtrl.getVisitorHistoryRecordCtrl().queryData("oc_lw_news", params, new KsCommCommandImpl() {
			@Override
			public void onResult(Object data) {
				result[0] = data;
			}
		});
		assertTrue(waitFor(10, () -> result[0] != null));
		assertEquals(0, ((List<?>) result[0]).size());
	}

	@Test
	public void visitorUpdateFromTheSocketUpdatesTheRow() throws Exception {
		KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
		// visitors come (2/9, handled in a job) until their rows are taller than the list: its scroll bar shows
		for (int i = 0; i < 40 && !list.getVerticalBar().getVisible(); i++) {
			Long recId = ((Number) visitor("enter", "name=Guest" + i)).longValue();
			assertTrue("the waiting visitor's row", waitFor(10, () -> list.getVisitorItemById(recId) != null));
			waitFor(1, () -> list.getVerticalBar().getVisible());
		}
		assertTrue("the list's scroll bar follows its rows", list.getVerticalBar().getVisible());
	}

	@Test
	public void newPersonalSettingsFileHasItsDefaults() throws Exception {
		BaseCustInfoForm me = PersonSetCtrl.getInstance().getCustInfoForm();
		MySetupDao dao = MySetupDao.newInstance();
		File file = KSStringUtil.getbackupFile(FileUtil.getConfigPath() + "/", KSKey.CUSTOMERNAME, me.getBaseCompId(),
				me.getBaseCustomerId(), true);
		// as on a first start: no settings file (.ini) in the settings folder yet
		try (Stream<Path> all = Files.walk(Paths.get(FileUtil.getConfigPath()))) {
			all.filter(p -> p.toString().endsWith(".ini")).forEach(p -> p.toFile().delete());
		}
		assertTrue(!file.exists());
		// as the login loads it: a missing file is made anew
		dao.initConfigValue(me.getBaseCompId(), me.getBaseCustomerId(), true);
		assertTrue("a new dialog's sound is on", dao.getBooleanConfigValue("s_nd"));
		assertTrue("and its file is there", new File(dao.getStringConfigValue("s_nd_p")).isFile());
		assertTrue("the idle status is on", dao.getBooleanConfigValue("a_lsl_e") && dao.getIntConfigValue("a_lsl_v") > 0);
		// the reminder page's "restore default"
		assertEquals("true", PersonSetCtrl.getInstance().getDefaultConfigs(new String[] { "b_nd" }).get("b_nd"));
	}
}

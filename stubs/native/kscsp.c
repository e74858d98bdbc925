/*
 * Stand-in for kscsp, the Windows native library behind cn.jalsavel.cs.util.SystemProcess
 * (System.loadLibrary("kscsp")). It answers the native methods the client calls from this Linux
 * machine: a process's executable name and closing processes by name from /proc, the CPU, BIOS,
 * disk and network ids from the CPU, /sys and /etc, and the screen's DPI and size from the X
 * server (libX11, loaded when asked). processTopWindows and flashWindow are not called by the
 * client and are not here. Built by build.sh.
 */
#include <jni.h>

#include <ctype.h>
#include <dirent.h>
#include <dlfcn.h>
#include <limits.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#if defined(__x86_64__) || defined(__i386__)
#include <cpuid.h>
#endif

#define CLASS_EXCEPTION "java/lang/Exception"

static void throwException(JNIEnv *env, const char *message) {
	jclass cls = (*env)->FindClass(env, CLASS_EXCEPTION);
	if (cls != NULL) {
		(*env)->ThrowNew(env, cls, message);
	}
}

/* Reads the first line of a file into buf without the line end; 0 when it can't be read. */
static int readLine(const char *path, char *buf, size_t size) {
	FILE *f = fopen(path, "r");
	if (f == NULL) {
		return 0;
	}
	if (fgets(buf, (int) size, f) == NULL) {
		fclose(f);
		return 0;
	}
	fclose(f);
	buf[strcspn(buf, "\r\n")] = 0;
	return 1;
}

/* The executable's file name of a process (as Windows gives the .exe name); 0 when there is no
 * such process. */
static int processName(int pid, char *name, size_t size) {
	char path[64], target[PATH_MAX];
	snprintf(path, sizeof path, "/proc/%d/exe", pid);
	ssize_t n = readlink(path, target, sizeof target - 1);
	if (n > 0) {
		target[n] = 0;
		const char *base = strrchr(target, '/');
		snprintf(name, size, "%s", base != NULL ? base + 1 : target);
		return 1;
	}
	snprintf(path, sizeof path, "/proc/%d/comm", pid);
	return readLine(path, name, size);
}

JNIEXPORT jstring JNICALL Java_cn_jalsavel_cs_util_SystemProcess_processData(JNIEnv *env, jclass cls, jint pid) {
	char name[PATH_MAX];
	if (!processName(pid, name, sizeof name)) {
		throwException(env, "no such process");
		return NULL;
	}
	return (*env)->NewStringUTF(env, name);
}

/* Ends (SIGTERM) the processes with this executable name: the one with this pid, or all of them
 * when pid is -1. True when one was ended. */
JNIEXPORT jboolean JNICALL Java_cn_jalsavel_cs_util_SystemProcess_processClose(JNIEnv *env, jclass cls, jint pid, jstring jname) {
	if (jname == NULL) {
		return JNI_FALSE;
	}
	const char *wanted = (*env)->GetStringUTFChars(env, jname, NULL);
	jboolean closed = JNI_FALSE;
	DIR *proc = opendir("/proc");
	if (proc != NULL) {
		struct dirent *entry;
		while ((entry = readdir(proc)) != NULL) {
			if (!isdigit((unsigned char) entry->d_name[0])) {
				continue;
			}
			int each = atoi(entry->d_name);
			char name[PATH_MAX];
			if ((pid == -1 || each == pid) && processName(each, name, sizeof name) && strcmp(name, wanted) == 0
					&& kill(each, SIGTERM) == 0) {
				closed = JNI_TRUE;
			}
		}
		closedir(proc);
	}
	(*env)->ReleaseStringUTFChars(env, jname, wanted);
	return closed;
}

/* The processor id: signature and feature words of CPUID leaf 1 on x86 (EDX then EAX, hex), the
 * MIDR register elsewhere. */
JNIEXPORT jstring JNICALL Java_cn_jalsavel_cs_util_SystemProcess_getCpuId(JNIEnv *env, jclass cls) {
	char id[64] = "";
#if defined(__x86_64__) || defined(__i386__)
	unsigned int eax, ebx, ecx, edx;
	if (__get_cpuid(1, &eax, &ebx, &ecx, &edx)) {
		snprintf(id, sizeof id, "%08X%08X", edx, eax);
	}
#else
	char midr[64];
	if (readLine("/sys/devices/system/cpu/cpu0/regs/identification/midr_el1", midr, sizeof midr)) {
		unsigned long long value = strtoull(midr, NULL, 16);
		snprintf(id, sizeof id, "%016llX", value);
	}
#endif
	return (*env)->NewStringUTF(env, id);
}

/* The firmware's system UUID where it is readable, else the machine id. */
JNIEXPORT jstring JNICALL Java_cn_jalsavel_cs_util_SystemProcess_getBiosID(JNIEnv *env, jclass cls) {
	char id[128] = "";
	if (!readLine("/sys/class/dmi/id/product_uuid", id, sizeof id) || id[0] == 0) {
		if (!readLine("/etc/machine-id", id, sizeof id)) {
			id[0] = 0;
		}
	}
	return (*env)->NewStringUTF(env, id);
}

/* The serial number (or world-wide id) of the first disk that has one. */
JNIEXPORT jstring JNICALL Java_cn_jalsavel_cs_util_SystemProcess_getHardDiskID(JNIEnv *env, jclass cls) {
	char id[256] = "";
	struct dirent **disks;
	int n = scandir("/sys/block", &disks, NULL, alphasort);
	for (int i = 0; i < n; i++) {
		const char *disk = disks[i]->d_name;
		if (id[0] == 0 && disk[0] != '.' && strncmp(disk, "loop", 4) != 0 && strncmp(disk, "ram", 3) != 0
				&& strncmp(disk, "dm-", 3) != 0 && strncmp(disk, "zram", 4) != 0) {
			char path[PATH_MAX];
			snprintf(path, sizeof path, "/sys/block/%s/device/serial", disk);
			if (!readLine(path, id, sizeof id) || id[0] == 0) {
				snprintf(path, sizeof path, "/sys/block/%s/device/wwid", disk);
				if (!readLine(path, id, sizeof id)) {
					id[0] = 0;
				}
			}
			/* trim the blanks some disks pad their serial with */
			char *start = id;
			while (*start == ' ') {
				start++;
			}
			memmove(id, start, strlen(start) + 1);
			for (size_t len = strlen(id); len > 0 && id[len - 1] == ' '; len--) {
				id[len - 1] = 0;
			}
		}
		free(disks[i]);
	}
	if (n >= 0) {
		free(disks);
	}
	return (*env)->NewStringUTF(env, id);
}

/* The MAC addresses of the network interfaces that are up (loopback left out), 12 upper-case hex
 * digits each, back to back. */
JNIEXPORT jstring JNICALL Java_cn_jalsavel_cs_util_SystemProcess_getNetworkAddrs(JNIEnv *env, jclass cls) {
	char addrs[1024] = "";
	struct dirent **nets;
	int n = scandir("/sys/class/net", &nets, NULL, alphasort);
	for (int i = 0; i < n; i++) {
		const char *net = nets[i]->d_name;
		char path[PATH_MAX], flags[32], mac[64];
		snprintf(path, sizeof path, "/sys/class/net/%s/flags", net);
		if (net[0] != '.' && strcmp(net, "lo") != 0 && readLine(path, flags, sizeof flags) && (strtoul(flags, NULL, 16) & 0x1)) {
			snprintf(path, sizeof path, "/sys/class/net/%s/address", net);
			if (readLine(path, mac, sizeof mac) && strcmp(mac, "00:00:00:00:00:00") != 0) {
				char hex[13];
				int len = 0;
				for (const char *c = mac; *c != 0 && len < 12; c++) {
					if (isxdigit((unsigned char) *c)) {
						hex[len++] = (char) toupper((unsigned char) *c);
					}
				}
				hex[len] = 0;
				if (len == 12 && strlen(addrs) + 12 < sizeof addrs) {
					strcat(addrs, hex);
				}
			}
		}
		free(nets[i]);
	}
	if (n >= 0) {
		free(nets);
	}
	return (*env)->NewStringUTF(env, addrs);
}

/* The screen: { horizontal DPI, vertical DPI, width, height } in pixels. The DPI is the desktop's
 * logical one (the X resource Xft.dpi, else 96), as fonts are scaled with it. Throws when there is
 * no X display. */
JNIEXPORT jintArray JNICALL Java_cn_jalsavel_cs_util_SystemProcess_getDeviceCaps(JNIEnv *env, jclass cls) {
	void *x11 = dlopen("libX11.so.6", RTLD_LAZY);
	if (x11 == NULL) {
		throwException(env, "libX11 not found");
		return NULL;
	}
	void *(*openDisplay)(const char *) = (void *(*)(const char *)) dlsym(x11, "XOpenDisplay");
	int (*closeDisplay)(void *) = (int (*)(void *)) dlsym(x11, "XCloseDisplay");
	int (*defaultScreen)(void *) = (int (*)(void *)) dlsym(x11, "XDefaultScreen");
	int (*displayWidth)(void *, int) = (int (*)(void *, int)) dlsym(x11, "XDisplayWidth");
	int (*displayHeight)(void *, int) = (int (*)(void *, int)) dlsym(x11, "XDisplayHeight");
	char *(*getDefault)(void *, const char *, const char *) = (char *(*)(void *, const char *, const char *)) dlsym(x11, "XGetDefault");
	void *display = openDisplay != NULL ? openDisplay(NULL) : NULL;
	if (display == NULL) {
		dlclose(x11);
		throwException(env, "no X display");
		return NULL;
	}
	int screen = defaultScreen(display);
	jint caps[4];
	char *dpi = getDefault(display, "Xft", "dpi");
	caps[0] = caps[1] = dpi != NULL && atof(dpi) > 0 ? (jint) (atof(dpi) + 0.5) : 96;
	caps[2] = displayWidth(display, screen);
	caps[3] = displayHeight(display, screen);
	closeDisplay(display);
	dlclose(x11);
	jintArray result = (*env)->NewIntArray(env, 4);
	if (result != NULL) {
		(*env)->SetIntArrayRegion(env, result, 0, 4, caps);
	}
	return result;
}

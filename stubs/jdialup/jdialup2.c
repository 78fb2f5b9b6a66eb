/*
 * Stand-in for the Windows dial-up (RAS) library that com.syrira.jdialup.JDial loads with
 * System.loadLibrary("jdialup2"). These machines have no Windows and no modem, so this JNI library
 * plays the dial-up host: an in-memory phonebook shared by all JDial instances of the process, one
 * modem device (the loopback link "lo" of this machine), dialing that reports its progress through
 * JDial.notifyDialingState and ends connected (28), hang-up (29), and the duration and byte counts
 * of a connection, read from the loopback counters in /proc/net/dev since it was dialed.
 * The create/edit entry dialogs of the host are plain Swing input dialogs.
 * Written from JDial's native declarations; the function names follow JNI's naming by hand.
 * Build: see README.md (mvn compile builds target/native/libjdialup2.so).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_ENTRIES 64
#define NFIELDS 19 /* the positional layout JDial.getEntryProperties reads */
#define MODEM "Loopback modem (lo)"
#define ERR_PORT_OPEN 602
#define ERR_NO_ENTRY 623
#define ERR_USER_HANGUP 631
#define NO_DEFAULT "\\#no default entries#\\"

enum { IDLE, DIALING, CONNECTED };

typedef struct {
    char *name;
    char *field[NFIELDS];
    int nsub;
    char **sub; /* device, type, phone per sub-entry */
    char *user, *password;
    int state, hangup;
    struct timespec since;
    long long rx0, tx0;
    jobject dialer;
} entry_t;

static entry_t *book[MAX_ENTRIES];
static int nbook;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *jstr(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *fmt_int(long long v)
{
    char b[32];
    snprintf(b, sizeof b, "%lld", v);
    return strdup(b);
}

static char *fmt_ip(int a, int b, int c, int d)
{
    char s[32];
    snprintf(s, sizeof s, "%d.%d.%d.%d", a, b, c, d);
    return strdup(s);
}

static int find(const char *name)
{
    for (int i = 0; i < nbook; i++)
        if (strcmp(book[i]->name, name) == 0)
            return i;
    return -1;
}

/* The host refuses an empty name and the characters Windows forbids in file names. */
static int valid_name(const char *name)
{
    return name[0] != '\0' && strpbrk(name, "\\/:*?\"<>|") == NULL;
}

static void free_props(entry_t *e)
{
    for (int i = 0; i < NFIELDS; i++)
        free(e->field[i]);
    for (int i = 0; i < e->nsub * 3; i++)
        free(e->sub[i]);
    free(e->sub);
    free(e->user);
    free(e->password);
    e->sub = NULL;
    e->nsub = 0;
}

/* Takes the new fields; writes over an idle entry of that name or adds one. Caller holds lock. */
static int store(char *name, char **field, int nsub, char **sub, char *user, char *password)
{
    int i = find(name);
    entry_t *e;
    if (i >= 0 && book[i]->state != IDLE)
        return 0;
    if (i < 0 && nbook == MAX_ENTRIES)
        return 0;
    if (i >= 0) {
        e = book[i];
        free_props(e);
        free(name);
    } else {
        e = calloc(1, sizeof *e);
        e->name = name;
        book[nbook++] = e;
    }
    memcpy(e->field, field, sizeof e->field);
    e->nsub = nsub;
    e->sub = sub;
    e->user = user;
    e->password = password;
    return 1;
}

static int modem_entry(char *name, const char *modem, char *user, char *password, char *phone)
{
    char *f[NFIELDS];
    for (int i = 0; i < NFIELDS; i++)
        f[i] = strdup("0");
    free(f[0]); f[0] = strdup("");
    free(f[1]); f[1] = strdup(modem);
    free(f[2]); f[2] = strdup("modem");
    free(f[3]); f[3] = phone;
    free(f[4]); f[4] = strdup("0.0.0.0");
    free(f[5]); f[5] = strdup("0.0.0.0");
    free(f[6]); f[6] = strdup("0.0.0.0");
    pthread_mutex_lock(&lock);
    int r = store(name, f, 0, NULL, user, password);
    pthread_mutex_unlock(&lock);
    if (!r) {
        for (int i = 0; i < NFIELDS; i++)
            free(f[i]);
        free(name); free(user); free(password);
    }
    return r;
}

static jobjectArray str_array(JNIEnv *env, char **s, int n)
{
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        jstring js = (*env)->NewStringUTF(env, s[i]);
        (*env)->SetObjectArrayElement(env, a, i, js);
        (*env)->DeleteLocalRef(env, js);
    }
    return a;
}

/* Names of the entries in the given state (-1: all). */
static jobjectArray names(JNIEnv *env, int state)
{
    char *n[MAX_ENTRIES];
    int k = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nbook; i++)
        if (state < 0 || book[i]->state == state)
            n[k++] = strdup(book[i]->name);
    pthread_mutex_unlock(&lock);
    jobjectArray a = str_array(env, n, k);
    for (int i = 0; i < k; i++)
        free(n[i]);
    return a;
}

static void notify(JNIEnv *env, jobject dialer, jstring name, int state, int err)
{
    jclass c = (*env)->FindClass(env, "com/syrira/jdialup/JDial");
    jmethodID m = (*env)->GetMethodID(env, c, "notifyDialingState", "(Ljava/lang/String;II)V");
    (*env)->CallVoidMethod(env, dialer, m, name, state, err);
}

/* Bytes received and transmitted on the loopback link so far. */
static void lo_bytes(long long *rx, long long *tx)
{
    char line[512];
    *rx = *tx = 0;
    FILE *f = fopen("/proc/net/dev", "r");
    if (f == NULL)
        return;
    while (fgets(line, sizeof line, f)) {
        char *p = strchr(line, ':');
        if (p == NULL || strncmp(line + strspn(line, " "), "lo:", 3) != 0)
            continue;
        long long v[9];
        if (sscanf(p + 1, "%lld %lld %lld %lld %lld %lld %lld %lld %lld", &v[0], &v[1], &v[2], &v[3],
                &v[4], &v[5], &v[6], &v[7], &v[8]) == 9) {
            *rx = v[0];
            *tx = v[8];
        }
    }
    fclose(f);
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_dialUPAsyncNative(JNIEnv *env, jobject self,
    jstring jentry, jstring juser, jstring jpassword)
{
    static const int steps[] = {0, 1, 2, 3, 4, 5, 14};
    char *name = jstr(env, jentry);
    pthread_mutex_lock(&lock);
    int i = find(name);
    entry_t *e = i < 0 ? NULL : book[i];
    int busy = e != NULL && e->state != IDLE;
    if (e != NULL && !busy) {
        e->state = DIALING;
        e->hangup = 0;
        e->dialer = (*env)->NewGlobalRef(env, self);
    }
    pthread_mutex_unlock(&lock);
    free(name);
    if (e == NULL) {
        notify(env, self, jentry, 99, ERR_NO_ENTRY);
        return ERR_NO_ENTRY;
    }
    if (busy)
        return ERR_PORT_OPEN;
    const int nsteps = sizeof steps / sizeof steps[0];
    for (int s = 0; s < nsteps; s++) {
        pthread_mutex_lock(&lock);
        int stop = e->hangup;
        jobject dialer = e->dialer;
        if (stop)
            e->state = IDLE;
        pthread_mutex_unlock(&lock);
        if (stop) {
            notify(env, self, jentry, 29, 0);
            (*env)->DeleteGlobalRef(env, dialer);
            return ERR_USER_HANGUP;
        }
        notify(env, self, jentry, steps[s], 0);
        usleep(200000);
    }
    pthread_mutex_lock(&lock);
    e->state = CONNECTED;
    clock_gettime(CLOCK_MONOTONIC, &e->since);
    lo_bytes(&e->rx0, &e->tx0);
    pthread_mutex_unlock(&lock);
    notify(env, self, jentry, 28, 0);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_hangUpNative(JNIEnv *env, jobject self, jstring jentry)
{
    char *name = jstr(env, jentry);
    jobject dialer = NULL;
    int r = 0;
    pthread_mutex_lock(&lock);
    int i = find(name);
    if (i >= 0 && book[i]->state == DIALING) {
        book[i]->hangup = 1;
        while (find(name) >= 0 && book[find(name)]->state == DIALING) {
            pthread_mutex_unlock(&lock);
            usleep(20000);
            pthread_mutex_lock(&lock);
        }
        r = 1;
    } else if (i >= 0 && book[i]->state == CONNECTED) {
        book[i]->state = IDLE;
        dialer = book[i]->dialer;
        r = 1;
    }
    pthread_mutex_unlock(&lock);
    free(name);
    if (dialer != NULL) {
        notify(env, dialer, jentry, 29, 0);
        (*env)->DeleteGlobalRef(env, dialer);
    }
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdialup_JDial_getActiveConnsNative(JNIEnv *env, jobject self)
{
    return names(env, CONNECTED);
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdialup_JDial_getDialingConnsNative(JNIEnv *env, jobject self)
{
    return names(env, DIALING);
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdialup_JDial_getEntriesNative(JNIEnv *env, jobject self)
{
    return names(env, -1);
}

JNIEXPORT jstring JNICALL Java_com_syrira_jdialup_JDial_getErrorMessageNative(JNIEnv *env, jclass c, jint code)
{
    char b[96];
    switch (code) {
    case ERR_PORT_OPEN: return (*env)->NewStringUTF(env, "The port is already open.");
    case ERR_NO_ENTRY: return (*env)->NewStringUTF(env, "The phone book entry for this connection was not found.");
    case ERR_USER_HANGUP: return (*env)->NewStringUTF(env, "The connection was hung up by the user.");
    }
    snprintf(b, sizeof b, "Unknown dial-up error %d.", (int) code);
    return (*env)->NewStringUTF(env, b);
}

JNIEXPORT jstring JNICALL Java_com_syrira_jdialup_JDial_getDefaultEntryNative(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    char *d = strdup(nbook > 0 ? book[0]->name : NO_DEFAULT);
    pthread_mutex_unlock(&lock);
    jstring r = (*env)->NewStringUTF(env, d);
    free(d);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdialup_JDial_getEntryPropertiesNative(JNIEnv *env, jobject self,
    jstring jentry)
{
    char *name = jstr(env, jentry);
    char *f[NFIELDS + 3 * MAX_ENTRIES];
    int n = 0;
    pthread_mutex_lock(&lock);
    int i = find(name);
    if (i >= 0) {
        for (int k = 0; k < NFIELDS; k++)
            f[n++] = strdup(book[i]->field[k]);
        for (int k = 0; k < book[i]->nsub * 3 && n < NFIELDS + 3 * MAX_ENTRIES; k++)
            f[n++] = strdup(book[i]->sub[k]);
    }
    pthread_mutex_unlock(&lock);
    free(name);
    if (i < 0)
        return NULL;
    jobjectArray a = str_array(env, f, n);
    for (int k = 0; k < n; k++)
        free(f[k]);
    return a;
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_createModemEntryNative(JNIEnv *env, jobject self,
    jstring jentry, jstring jmodem, jstring juser, jstring jpassword, jstring jphone)
{
    if (jmodem == NULL)
        return 0;
    char *modem = jstr(env, jmodem);
    int r = modem_entry(jstr(env, jentry), modem, jstr(env, juser), jstr(env, jpassword), jstr(env, jphone));
    free(modem);
    return r;
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_createEntryNative(JNIEnv *env, jobject self, jstring jentry,
    jstring areaCode, jstring deviceName, jstring deviceType, jstring localPhoneNumber, jint ipa, jint ipb,
    jint ipc, jint ipd, jint dna, jint dnb, jint dnc, jint dnd, jint dna2, jint dnb2, jint dnc2, jint dnd2,
    jint countryID, jboolean useCountryAndAreaCodes, jboolean swCompression, jboolean specificIPAddr,
    jboolean specificNameServers, jboolean remoteDefaultGateway, jboolean previewUserPw,
    jboolean previewPhoneNumber, jboolean showDialingProgress, jboolean showNotification, jint vpnStrategy,
    jint idleTimeout, jstring juser, jstring jpassword, jobjectArray subEntries)
{
    char *f[NFIELDS] = {
        jstr(env, areaCode), jstr(env, deviceName), jstr(env, deviceType), jstr(env, localPhoneNumber),
        fmt_ip(ipa, ipb, ipc, ipd), fmt_ip(dna, dnb, dnc, dnd), fmt_ip(dna2, dnb2, dnc2, dnd2),
        fmt_int(countryID), fmt_int(useCountryAndAreaCodes != 0), fmt_int(swCompression != 0),
        fmt_int(specificIPAddr != 0), fmt_int(specificNameServers != 0), fmt_int(remoteDefaultGateway != 0),
        fmt_int(showNotification != 0), fmt_int(vpnStrategy), fmt_int(idleTimeout),
        fmt_int(showDialingProgress != 0), fmt_int(previewUserPw != 0), fmt_int(previewPhoneNumber != 0)};
    int nsub = subEntries == NULL ? 0 : (*env)->GetArrayLength(env, subEntries) / 3;
    char **sub = nsub == 0 ? NULL : malloc(sizeof(char *) * nsub * 3);
    for (int i = 0; i < nsub * 3; i++)
        sub[i] = jstr(env, (*env)->GetObjectArrayElement(env, subEntries, i));
    pthread_mutex_lock(&lock);
    int r = store(jstr(env, jentry), f, nsub, sub, jstr(env, juser), jstr(env, jpassword));
    pthread_mutex_unlock(&lock);
    return r;
}

/* The host's entry dialogs: a Swing input dialog asking for one value; NULL when cancelled. */
static char *ask(JNIEnv *env, const char *message, const char *initial)
{
    jclass c = (*env)->FindClass(env, "javax/swing/JOptionPane");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "showInputDialog",
        "(Ljava/awt/Component;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/String;");
    jstring msg = (*env)->NewStringUTF(env, message), init = (*env)->NewStringUTF(env, initial);
    jstring r = (jstring) (*env)->CallStaticObjectMethod(env, c, m, NULL, msg, init);
    return r == NULL ? NULL : jstr(env, r);
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_createEntryDialogNative(JNIEnv *env, jobject self)
{
    char *name = ask(env, "Name of the new modem entry", "");
    pthread_mutex_lock(&lock);
    int taken = name != NULL && find(name) >= 0;
    pthread_mutex_unlock(&lock);
    if (name == NULL || taken || !valid_name(name)) {
        free(name);
        return 0;
    }
    return modem_entry(name, MODEM, strdup(""), strdup(""), strdup(""));
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_showEditEntryDialogNative(JNIEnv *env, jobject self,
    jstring jentry)
{
    char *name = jstr(env, jentry), msg[300], *phone;
    pthread_mutex_lock(&lock);
    int i = find(name);
    phone = i < 0 ? NULL : strdup(book[i]->field[3]);
    pthread_mutex_unlock(&lock);
    snprintf(msg, sizeof msg, "Phone number of %s", name);
    char *answer = phone == NULL ? NULL : ask(env, msg, phone);
    int r = 0;
    pthread_mutex_lock(&lock);
    i = find(name);
    if (answer != NULL && i >= 0) {
        free(book[i]->field[3]);
        book[i]->field[3] = answer;
        r = 1;
    } else
        free(answer);
    pthread_mutex_unlock(&lock);
    free(name);
    free(phone);
    return r;
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_renameEntryNative(JNIEnv *env, jobject self,
    jstring jold, jstring jnew)
{
    char *o = jstr(env, jold), *n = jstr(env, jnew);
    int r = 0;
    pthread_mutex_lock(&lock);
    int i = find(o);
    if (i >= 0 && book[i]->state == IDLE && valid_name(n) && find(n) < 0) {
        free(book[i]->name);
        book[i]->name = n;
        n = NULL;
        r = 1;
    }
    pthread_mutex_unlock(&lock);
    free(o);
    free(n);
    return r;
}

JNIEXPORT jint JNICALL Java_com_syrira_jdialup_JDial_deleteEntryNative(JNIEnv *env, jobject self, jstring jentry)
{
    char *name = jstr(env, jentry);
    int r = 0;
    pthread_mutex_lock(&lock);
    int i = find(name);
    if (i >= 0 && book[i]->state == IDLE) {
        free_props(book[i]);
        free(book[i]->name);
        free(book[i]);
        memmove(&book[i], &book[i + 1], sizeof book[0] * (nbook - i - 1));
        nbook--;
        r = 1;
    }
    pthread_mutex_unlock(&lock);
    free(name);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_syrira_jdialup_JDial_getModemDeviceNamesNative(JNIEnv *env, jobject self)
{
    char *m[] = {MODEM};
    return str_array(env, m, 1);
}

/* Duration (ms, what=0) or bytes received (1) / transmitted (2) of a connected entry, else -1. */
static jlong conn_stat(JNIEnv *env, jstring jentry, int what)
{
    char *name = jstr(env, jentry);
    jlong r = -1;
    struct timespec now;
    long long rx, tx;
    clock_gettime(CLOCK_MONOTONIC, &now);
    lo_bytes(&rx, &tx);
    pthread_mutex_lock(&lock);
    int i = find(name);
    if (i >= 0 && book[i]->state == CONNECTED) {
        entry_t *e = book[i];
        r = what == 0 ? (now.tv_sec - e->since.tv_sec) * 1000LL + (now.tv_nsec - e->since.tv_nsec) / 1000000
            : what == 1 ? rx - e->rx0 : tx - e->tx0;
    }
    pthread_mutex_unlock(&lock);
    free(name);
    return r;
}

JNIEXPORT jlong JNICALL Java_com_syrira_jdialup_JDial_getConnectionDurationNative(JNIEnv *env, jobject self,
    jstring jentry)
{
    return conn_stat(env, jentry, 0);
}

JNIEXPORT jlong JNICALL Java_com_syrira_jdialup_JDial_getConnectionBytesReceivedNative(JNIEnv *env, jobject self,
    jstring jentry)
{
    return conn_stat(env, jentry, 1);
}

JNIEXPORT jlong JNICALL Java_com_syrira_jdialup_JDial_getConnectionBytesTransmittedNative(JNIEnv *env,
    jobject self, jstring jentry)
{
    return conn_stat(env, jentry, 2);
}

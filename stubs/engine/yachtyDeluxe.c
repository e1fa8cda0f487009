/*
 * Stand-in for the game's native engine library, libyachtyDeluxe.so. It plays no game: each native
 * method that Raz0rActivity and YachtyActivity declare reports its name and its arguments through
 * android.util.Log.i with the tag "yachtyDeluxe", and returns a plain value.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE(name) JNIEXPORT JNICALL Java_com_tordeno_dev_raz0r_Raz0rActivity_##name
#define BOOL(b) ((b) ? "true" : "false")

static void report(JNIEnv *env, const char *format, ...)
{
	char text[512];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "yachtyDeluxe"), (*env)->NewStringUTF(env, text));
}

/* Copies a Java string into text, or "null" for none. */
static const char *text(JNIEnv *env, jstring string, char *buffer, int size)
{
	if (string == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return buffer;
}

void ENGINE(gameDestroy)(JNIEnv *env, jobject self) { report(env, "gameDestroy"); }
void ENGINE(gameOnLowMemory)(JNIEnv *env, jobject self) { report(env, "gameOnLowMemory"); }
void ENGINE(gamePaused)(JNIEnv *env, jobject self) { report(env, "gamePaused"); }
void ENGINE(gameSetGfxContextLost)(JNIEnv *env, jobject self) { report(env, "gameSetGfxContextLost"); }
void ENGINE(gameSetGfxContextRestored)(JNIEnv *env, jobject self) { report(env, "gameSetGfxContextRestored"); }
void ENGINE(raz0r_1OpenFeint_1AchievementsLoaded)(JNIEnv *env, jobject self) { report(env, "raz0r_OpenFeint_AchievementsLoaded"); }

jint ENGINE(gameStart)(JNIEnv *env, jobject self, jboolean freshstart, jint width, jint height)
{
	report(env, "gameStart %s %d %d", BOOL(freshstart), width, height);
	return 0;
}

jboolean ENGINE(gameProcess)(JNIEnv *env, jobject self)
{
	report(env, "gameProcess");
	return JNI_TRUE;
}

void ENGINE(gameSetHWButtonEvent)(JNIEnv *env, jobject self, jint eventType)
{
	report(env, "gameSetHWButtonEvent %d", eventType);
}

void ENGINE(gameSetTouchEvent)(JNIEnv *env, jobject self, jint pointerId, jint eventType, jint x, jint y)
{
	report(env, "gameSetTouchEvent %d %d %d %d", pointerId, eventType, x, y);
}

void ENGINE(raz0r_1OpenFeint_1LeaderboardResult)(JNIEnv *env, jobject self, jint lbEntryGUID, jint state, jobjectArray scoreList)
{
	if (scoreList == NULL)
		report(env, "raz0r_OpenFeint_LeaderboardResult %d %d null", lbEntryGUID, state);
	else
		report(env, "raz0r_OpenFeint_LeaderboardResult %d %d %d", lbEntryGUID, state, (*env)->GetArrayLength(env, scoreList));
}

void ENGINE(raz0r_1OpenFeint_1UserLoggedIn)(JNIEnv *env, jobject self, jstring userName, jstring userID)
{
	char name[256], id[256];
	report(env, "raz0r_OpenFeint_UserLoggedIn %s %s", text(env, userName, name, sizeof name), text(env, userID, id, sizeof id));
}

void ENGINE(raz0r_1OpenFeint_1ScoreSubmission)(JNIEnv *env, jobject self, jint guid, jboolean newHighScore)
{
	report(env, "raz0r_OpenFeint_ScoreSubmission %d %s", guid, BOOL(newHighScore));
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_yachtydeluxe_YachtyActivity_yachty_1HandleDialogBoxResult(JNIEnv *env, jobject self, jint resultId, jboolean result)
{
	report(env, "yachty_HandleDialogBoxResult %d %s", resultId, BOOL(result));
}

/*
 * Serves two method channels: file picking, audio import and search, app info, sharing and URL
 * opening go through n, while the secure store channel goes to a TaskDispatcher built around this
 * activity, and encrypt and decrypt seal strings under one AndroidKeyStore AES-GCM key. Calls that
 * need a picker screen or a permission dialog park their MethodResult in pendingResult and return;
 * onActivityResult or onRequestPermissionsResult answers them later, and while one is parked every
 * new call to n is refused. Picked content is copied into app storage: audio and hosted images go
 * to cache folders within size and duration limits, avatars become 512-pixel square JPEGs, and
 * project reference images are resized, flattened onto white, compressed to at most 1.5 MiB and
 * stored with a thumbnail. The pending uid and project fields carry picker arguments across to the
 * result callback, which clears them once it completes.
 */
package mp3.xxyu.de;

import security.SecureKeyConfig;
import a6.j_2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.media.session.b_2;
import android.util.Base64;

import app.bridge.TaskDispatcher;

import d0.g_2;

import g1.l_2;

import results.MethodResult;

import i5.o_2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import l6.a_2;

import o4.d_2;

import calls.MethodCall;

import r3.p_2;

import u.e0_2;

import z4.m_2;

public final class MainActivity extends d_2 implements m_2 {
  public static final SecureKeyConfig secureKeyConfig = new SecureKeyConfig();

  /**
   * Name of the channel whose calls are passed to n in this activity; the secure store channel
   * below is given to a TaskDispatcher instead.
   */
  public final String filePickerChannel =
      "mp3.xxyu.de/file_picker";

  public final String secureStoreChannel =
      "mp3.xxyu.de/secure_store";

  /**
   * The four picker codes route onActivityResult to the matching copy step, and the permission
   * code routes onRequestPermissionsResult, so all five must stay distinct.
   */
  public final int pickAudioRequest = 9113;

  public final int pickAvatarRequest = 9114;

  public final int searchPermissionRequest = 9115;

  public final int requestPickImages = 9116;

  public final int pickHostedImageRequest = 9117;

  /**
   * The one call waiting for a picker or permission result. While it is non-null n refuses every
   * new call, and the result callbacks null it before answering so the next call can start.
   */
  public MethodResult pendingResult;

  /**
   * Uid for the avatar picker, read when the avatar result arrives.
   */
  public Long pendingUid;

  /**
   * Uid and sanitized project id for the multi-image picker; if either is missing when its result
   * arrives, the call is answered with copy_failed.
   */
  public Long pendingImagesUid;

  public String pendingProjectId;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setMethodCallHandler(this.filePickerChannel, this);
    this.setMethodCallHandler(this.secureStoreChannel, new TaskDispatcher(2, this)::onSecureStorageCall);
  }

  /**
   * Dispatches on call.method. Picker and permission calls store the result and return without
   * answering; every other branch answers before it returns. A method name matching no case falls
   * out of the switch to notImplemented.
   */
  @Override
  public final void n(final MethodCall call, final MethodResult result) throws PackageManager.NameNotFoundException, IOException {
    // The busy check runs before the switch, so while a picker or permission request is
    // outstanding even immediate calls such as getAppVersion or shareText get picker_busy.
    if (this.pendingResult != null) {
      result.error("picker_busy", "已有文件选择器正在运行", null);
      return;
    }
    switch (call.method) {
      case "pickHostedImage": {
          this.pendingResult = result;
          this.pendingUid = null;
          this.pendingImagesUid = null;
          this.pendingProjectId = null;
          Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
          intent.addCategory("android.intent.category.OPENABLE");
          intent.setType("image/*");
          intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
          this.startActivityForResult(intent, this.pickHostedImageRequest);
          return;
        }
      case "pickImages": {
          // The uid may arrive as any Number type and is widened to long. A missing uid, one below
          // 1, a null project id, or one for which j_2.T is true fails before any field is set, so
          // the activity stays free.
          Number uid = (Number) call.argument("uid");
          final Long uidValue = uid == null ? null : uid.longValue();
          String projectId = (String) call.argument("project_id");
          if (uidValue == null || uidValue < 1L || projectId == null || j_2.T(projectId)) {
            result.error("invalid_project", "工作区信息无效", null);
            return;
          }
          this.pendingResult = result;
          this.pendingImagesUid = uidValue;
          // Every character other than a letter, digit, underscore or hyphen becomes '_', so the
          // id stays one directory name in the storage path; for example "../a b" becomes
          // "___a_b".
          this.pendingProjectId = Pattern.compile("[^a-zA-Z0-9_-]").matcher(projectId).replaceAll("_");
          Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
          intent.addCategory("android.intent.category.OPENABLE");
          intent.setType("image/*");
          // Multiple selection is allowed here; onActivityResult caps the batch at four images.
          intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
          this.startActivityForResult(intent, this.requestPickImages);
          return;
        }
      case "pickAvatar": {
          Number uid = (Number) call.argument("uid");
          Long uidValue = uid == null ? null : uid.longValue();
          if (uidValue == null || uidValue < 1L) {
            result.error("invalid_uid", "UID无效", null);
            return;
          }
          this.pendingResult = result;
          this.pendingUid = uidValue;
          Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
          intent.addCategory("android.intent.category.OPENABLE");
          intent.setType("image/*");
          intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
          this.startActivityForResult(intent, this.pickAvatarRequest);
          return;
        }
      case "openUrl": {
          String url = (String) call.argument("url");
          // Only https links are opened; an http link is refused with invalid_url before any
          // intent is built. startActivity throws when no app can handle the link, and that is
          // reported as open_failed.
          if (url == null || j_2.T(url) || !url.startsWith("https://")) {
            result.error("invalid_url", "下载链接无效", null);
            return;
          }
          try {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            this.startActivity(viewIntent);
            result.success(null);
          } catch (Exception exception) {
            result.error("open_failed", "无法打开下载链接", exception.getMessage());
          }
          return;
        }
      case "importAudio": {
          String uriString = (String) call.argument("uri");
          if (uriString == null || j_2.T(uriString)) {
            result.error("invalid_uri", "音频地址无效", null);
            return;
          }
          try {
            // importAudio copies a uri given as text at once, with no picker, so nothing is
            // parked; a failure sends copy_failed with the exception message, or a fixed text when
            // it has none.
            result.success(this.copyAudio(Uri.parse(uriString)));
          } catch (Exception exception) {
            String message = exception.getMessage();
            if (message == null) {
              message = "无法读取所选音频";
            }

            result.error("copy_failed", message, null);
            return;
          }

          return;
        }
      case "searchAudio": {
          // From API 33 audio access needs READ_MEDIA_AUDIO; older versions need
          // READ_EXTERNAL_STORAGE.
          String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
          // When the permission is already held the query runs at once; otherwise the call waits
          // in pendingResult for onRequestPermissionsResult.
          if (this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            result.success(this.queryLocalAudio());
            return;
          }

          this.pendingResult = result;
          this.requestPermissions(new String[]{permission}, this.searchPermissionRequest);
          return;
        }
      case "getAppVersion": {
          PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
          // getLongVersionCode exists from API 28; earlier versions read the int versionCode,
          // widened to long.
          long versionCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
          String versionName = info.versionName;
          if (versionName == null) {
            versionName = "0.0.0";
          }

          result.success(o_2.h0(new h5.b_2[]{new h5.b_2("version", versionName), new h5.b_2("build", versionCode)}));
          return;
        }
      case "shareText": {
          String text = (String) call.argument("text");
          if (text == null || j_2.T(text)) {
            result.error("invalid_text", "分享内容不能为空", null);
            return;
          }

          Intent shareIntent = new Intent("android.intent.action.SEND");
          shareIntent.setType("text/plain");
          shareIntent.putExtra("android.intent.extra.TEXT", text);
          try {
            // Wrapping the intent in a chooser shows the system share sheet instead of going
            // straight to a default handler.
            this.startActivity(Intent.createChooser(shareIntent, "分享应用"));
            result.success(null);
          } catch (Exception exception) {
            result.error("share_failed", "无法打开系统分享面板", exception.getMessage());
          }

          return;
        }
      case "pickAudio": {
          this.pendingResult = result;
          // Only pendingUid is cleared here; the audio branch of onActivityResult reads none of
          // the pending fields.
          this.pendingUid = null;
          Intent audioIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
          audioIntent.addCategory("android.intent.category.OPENABLE");
          audioIntent.setType("audio/*");
          audioIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
          this.startActivityForResult(audioIntent, this.pickAudioRequest);
          return;
        }
    }

    result.notImplemented();
  }

  @Override
  public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode != this.pickAudioRequest && requestCode != this.pickAvatarRequest && requestCode != this.requestPickImages && requestCode != this.pickHostedImageRequest) {
      return;
    }

    MethodResult pending = this.pendingResult;
    if (pending == null) {
      return;
    }

    // pendingResult is cleared before any copying, so an exception during the copy cannot leave
    // the activity stuck as busy.
    this.pendingResult = null;
    // A cancelled picker or an empty selection still completes the pending call,
    // with a null value, after the pending fields are cleared.
    if (resultCode == Activity.RESULT_OK && intent != null && (intent.getData() != null || intent.getClipData() != null)) {
      try {
        if (requestCode == this.pickAvatarRequest) {
          Number uid = this.pendingUid;
          if (uid == null) {
            throw new IllegalArgumentException("UID无效");
          }

          long uidValue = uid.longValue();
          Uri data = intent.getData();
          // getClass() dereferences the Uri, so a missing one throws NullPointerException, which
          // the catch below reports as copy_failed.
          data.getClass();
          pending.success(this.saveAvatar(data, uidValue));
        }
        else if (requestCode == this.requestPickImages) {
          Number uid = this.pendingImagesUid;
          if (uid == null) {
            throw new IllegalArgumentException("UID无效");
          }

          long uidValue = uid.longValue();
          String projectId = this.pendingProjectId;
          if (projectId == null) {
            throw new IllegalArgumentException("工作区无效");
          }

          ArrayList<Uri> uris = new ArrayList<>();
          // With multiple selection the picks arrive in ClipData; getData may also be set, and it
          // is added only when the list lacks it, so a single pick present in both places is
          // counted once.
          ClipData clipData = intent.getClipData();
          if (clipData != null) {
            int itemCount = clipData.getItemCount();
            int index = 0;
            while (index < itemCount) {
              Uri itemUri = clipData.getItemAt(index).getUri();
              itemUri.getClass();
              uris.add(itemUri);
              ++index;
            }
          }

          Uri data = intent.getData();
          if (data != null && !uris.contains(data)) {
            uris.add(data);
          }

          // The limit is checked before any image is processed, so a pick of five fails with
          // nothing written.
          if (uris.size() > 4) {
            throw new IllegalArgumentException("每条消息最多选择4张参考图");
          }

          // images collects each finished entry so a later failure can delete the files already
          // written for earlier ones.
          final ArrayList<Map> images = new ArrayList<>();
          try {
            int size = uris.size();
            for (int index = 0; index < size; index++) {
              images.add(this.processCreativeImage(uris.get(index), uidValue, projectId));
            }

            pending.success(images);
          }
          catch (Exception exception) {
            // Remove the files already written for this batch before reporting the failure.
            for (Map image : images) {
              Object path = image.get("path");
              path.getClass();
              new File((String) path).delete();
              Object thumbnailPath = image.get("thumbnail_path");
              thumbnailPath.getClass();
              new File((String) thumbnailPath).delete();
            }

            // Rethrown so the outer catch sends copy_failed with this exception's message.
            throw exception;
          }
        }
        else if (requestCode == this.pickHostedImageRequest) {
          Uri data = intent.getData();
          data.getClass();
          pending.success(this.copyImage(data));
        }
        else {
          Uri data = intent.getData();
          data.getClass();
          pending.success(this.copyAudio(data));
        }
      }
      catch (Exception exception) {
        String message;
        // The avatar and hosted image pickers report a fixed text; the other two send the
        // exception's own message when it has one.
        if (requestCode == this.pickAvatarRequest || requestCode == this.pickHostedImageRequest) {
          message = "无法读取所选图片";
        }
        else {
          message = exception.getMessage();
          if (message == null) {
            message = "无法读取所选音频";
          }
        }

        pending.error("copy_failed", message, null);
        return;
      }
      finally {
        // This finally runs after success and after the error reply alike, so uid and project
        // values never carry over to the next picker.
        this.pendingUid = null;
        this.pendingImagesUid = null;
        this.pendingProjectId = null;
      }

      return;
    }

    this.pendingUid = null;
    this.pendingImagesUid = null;
    this.pendingProjectId = null;
    pending.success(null);
  }

  @Override
  public final void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == this.searchPermissionRequest) {
      MethodResult pending = this.pendingResult;
      if (pending == null) return;
      this.pendingResult = null;
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        pending.error("permission_denied", "未获得音频文件访问权限", null);
        return;
      }

      try {
        pending.success(this.queryLocalAudio());
      }
      catch (Exception exception) {
        pending.error("search_failed", "搜索本地音频失败", exception.getMessage());
      }

      return;
    }

  }

  /**
   * Reads the _display_name column from the first row for uri, giving null when the provider
   * returns no cursor, no rows or no such column. The cursor is closed after a normal read; on a
   * throwable, b_2.h receives the cursor and the throwable, and the throwable is rethrown.
   */
  public final String queryDisplayName(final Uri uri) throws IOException {
    Cursor cursor = this.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
    if (cursor == null) {
      return null;
    }
    String name = null;
    try {
      if (cursor.moveToFirst()) {
        int nameIndex = cursor.getColumnIndex("_display_name");
        name = nameIndex < 0 ? null : cursor.getString(nameIndex);
      }
    }
    catch (Throwable throwable) {
      try {
        throw throwable;
      }
      finally {
        b_2.h(cursor, throwable);
      }
    }

    cursor.close();
    return name;
  }

  /**
   * Copies a picked image into the picked_images cache folder under a random name and returns its
   * path, cleaned display name and byte count. A missing display name falls back to "image_" plus
   * the current time in milliseconds.
   */
  public final Map copyImage(final Uri uri) throws IOException {
    String name = this.queryDisplayName(uri);
    if (name == null) {
      name = "image_" + System.currentTimeMillis();
    }

    // Characters that file systems reject (backslash, slash, colon, asterisk, question mark,
    // quote, angle brackets, bar) become '_', so "a:b?.png" becomes "a_b_.png"; the cleaned name
    // is returned and used for the extension.
    String safeName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll("_");
    Cursor cursor = this.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
    long size = -1L;
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          int sizeIndex = cursor.getColumnIndex("_size");
          if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
            size = cursor.getLong(sizeIndex);
          }
        }
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(cursor, throwable);
        }
      }

      cursor.close();
    }

    // A reported size above 20971520 bytes (20 MiB) ends the method before copying. An unknown
    // size stays -1 and passes, so the copy loop enforces the same limit by counting bytes.
    if (size > 20971520L && size >= 0L) {
      p_2.i("原图不能超过20MB，文件不会上传");
      return null;
    }

    String extension = j_2.V(safeName);
    File directory = new File(this.getCacheDir(), "picked_images");
    directory.mkdirs();
    // The stored name is a random UUID, with a dot and j_2.V's result appended unless j_2.T is
    // true for that result, so two picks with the same display name never collide.
    File target = new File(directory, UUID.randomUUID().toString() + (j_2.T(extension) ? "" : "." + extension));
    try {
      InputStream input = this.getContentResolver().openInputStream(uri);
      long copied;
      try {
        if (input == null) {
          throw new IllegalArgumentException("无法打开图片");
        }

        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(target), 8192);
        try {
          byte[] buffer = new byte[8192];
          copied = 0L;
          while (true) {
            int read = input.read(buffer);
            if (read < 0) {
              break;
            }

            copied += read;
            // The count is checked before the write, so the chunk that takes the total past
            // 20971520 bytes is never written, and the catch at the end deletes the partial file.
            if (copied > 20971520L) {
              throw new IllegalArgumentException("原图不能超过20MB，文件不会上传");
            }

            output.write(buffer, 0, read);
          }
        }
        catch (Throwable throwable) {
          try {
            throw throwable;
          }
          finally {
            b_2.h(output, throwable);
          }
        }

        output.close();
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(input, throwable);
        }
      }

      input.close();
      // A stream that yields no bytes is rejected, and the catch below deletes the empty target.
      if (copied <= 0L) {
        throw new IllegalArgumentException("图片文件为空");
      }

      // size here is the number of bytes actually copied, not the provider's reported figure.
      return o_2.h0(new h5.b_2[]{new h5.b_2("path", target.getAbsolutePath()), new h5.b_2("name", safeName), new h5.b_2("size", copied)});
    }
    catch (Exception exception) {
      target.delete();
      throw exception;
    }
  }

  /**
   * Copies a picked audio file into the picked_audio cache folder after checking its size and
   * duration, and returns path, cleaned name, size and duration in milliseconds.
   */
  public final Map copyAudio(final Uri uri) throws IOException {
    String name = this.queryDisplayName(uri);
    if (name == null) {
      name = "audio_" + System.currentTimeMillis();
    }

    // This second query replaces the name from queryDisplayName when the column holds a value, and
    // supplies the size when the provider reports one.
    Cursor cursor = this.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null);
    long size = -1L;
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          int nameIndex = cursor.getColumnIndex("_display_name");
          int sizeIndex = cursor.getColumnIndex("_size");
          if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
            name = cursor.getString(nameIndex);
          }

          if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
            size = cursor.getLong(sizeIndex);
          }
        }
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(cursor, throwable);
        }
      }

      cursor.close();
    }

    // Without a _size value the descriptor length is used; AssetFileDescriptor gives
    // UNKNOWN_LENGTH (-1) when it cannot tell, which the size check below rejects.
    if (size < 0L) {
      AssetFileDescriptor descriptor = this.getContentResolver().openAssetFileDescriptor(uri, "r");
      if (descriptor != null) {
        try {
          size = descriptor.getLength();
        }
        catch (Throwable throwable) {
          try {
            throw throwable;
          }
          finally {
            b_2.h(descriptor, throwable);
          }
        }

        descriptor.close();
      }
    }

    // Metadata is read before the limits are checked, so every rejection below happens before any
    // target file is created.
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    long durationMs;
    try {
      retriever.setDataSource(this, uri);
      // The duration is given in milliseconds as text. A missing or unparsable value
      // leaves 0, and the file is rejected below.
      String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      Long parsed;
      if (durationText != null && (parsed = j_2.W(durationText)) != null) {
        durationMs = parsed;
      }
      else {
        durationMs = 0L;
      }
    }
    finally {
      retriever.release();
    }

    if (size <= 0L) {
      p_2.i("无法读取文件大小");
      return null;
    }

    // Limits are 52428800 bytes (50 MiB) and 600000 ms (10 minutes); for example a track of 600500
    // ms ends here, while exactly 600000 ms is accepted.
    if (size > 52428800L) {
      p_2.i("文件大小超过50MB，文件不会上传");
      return null;
    }

    if (durationMs <= 0L) {
      p_2.i("无法读取音频时长");
      return null;
    }

    if (durationMs > 600000L) {
      p_2.i("音频时长超过10分钟，文件不会上传");
      return null;
    }

    String safeName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).replaceAll("_");
    String extension = j_2.V(safeName);
    File directory = new File(this.getCacheDir(), "picked_audio");
    directory.mkdirs();
    File target = new File(directory, UUID.randomUUID().toString() + (j_2.T(extension) ? "" : "." + extension));
    InputStream input = this.getContentResolver().openInputStream(uri);
    try {
      if (input == null) {
        throw new IllegalArgumentException("无法打开音频");
      }

      FileOutputStream output = new FileOutputStream(target);
      try {
        byte[] buffer = new byte[8192];
        // This copy has no byte counter; the size returned is the provider or descriptor figure
        // checked above.
        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
          output.write(buffer, 0, read);
        }
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(output, throwable);
        }
      }

      output.close();
    }
    catch (Throwable throwable) {
      try {
        throw throwable;
      }
      finally {
        b_2.h(input, throwable);
      }
    }

    input.close();
    return o_2.h0(new h5.b_2[]{new h5.b_2("path", target.getAbsolutePath()), new h5.b_2("name", safeName), new h5.b_2("size", size), new h5.b_2("duration_ms", durationMs)});
  }

  /**
   * Encrypts plainText with AES-GCM under the keystore key, binding the storage key name as
   * associated data, so a value sealed for one key name fails authentication when decrypted under
   * another.
   */
  public final String encrypt(String key, final String plainText) throws IOException, InvalidAlgorithmParameterException,
      InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
      UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, this.getOrCreateSecretKey());
    Charset charset = a6.a_2.a;
    // Associated data must be supplied before doFinal, since GCM accepts it only before the
    // message data.
    cipher.updateAAD(key.getBytes(charset));
    // The Java GCM cipher appends the 16-byte authentication tag, so encrypted is 16 bytes longer
    // than the encoded plain text.
    byte[] encrypted = cipher.doFinal(plainText.getBytes(charset));
    // The IV is read back from the cipher after encryption because the key requires randomized
    // encryption, so the keystore picks a fresh IV on every call. The stored form is "1:" followed
    // by the Base64 IV and ciphertext. NO_WRAP keeps both fields free of line
    // breaks.
    return "1:" + Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
  }

  /**
   * Reverses encrypt: splits the stored value, checks the version tag and IV length, then decrypts
   * with the same key name as associated data.
   */
  public final String decrypt(String key, final String secureValue) throws IOException, InvalidAlgorithmParameterException,
      InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
      UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException {
    // Expects "1:<Base64 IV>:<Base64 ciphertext>" with a 12-byte IV; the key name is bound as associated data.
    List parts;
    // Splits on ':' into at most three pieces, since once two are taken the rest becomes the
    // third; "1:AAAA:BBBB" gives three pieces, while "1:AAAA" gives two and fails the size check.
    // Standard Base64 never contains ':', so well-formed values split cleanly.
    String separator = String.valueOf(':');
    int index = secureValue.indexOf(separator, 0);
    if (index != -1) {
      ArrayList<String> pieces = new ArrayList<>(3);
      int start = 0;
      while (true) {
        pieces.add(secureValue.subSequence(start, index).toString());
        start = separator.length() + index;
        if (pieces.size() != 2) {
          index = secureValue.indexOf(separator, start);
          if (index != -1) {
            continue;
          }
        }

        pieces.add(secureValue.subSequence(start, secureValue.length()).toString());
        break;
      }

      parts = pieces;
    }
    else {
      // With no ':' at all the whole value goes to a_2.C, and the size check below decides the
      // outcome.
      parts = a_2.C(secureValue.toString());
    }

    // Only three parts with version "1" are decrypted; anything else ends at the invalid value
    // branch.
    if (parts.size() == 3 && t5.h_2.a(parts.get(0), "1")) {
      byte[] iv = Base64.decode((String) parts.get(1), Base64.NO_WRAP);
      byte[] cipherText = Base64.decode((String) parts.get(2), Base64.NO_WRAP);
      // Android Keystore generates 12-byte GCM IVs in encrypt, so any other length ends here
      // before the key is loaded.
      if (iv.length != 12) {
        p_2.i("invalid secure IV");
        return null;
      }

      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // 128 is the GCM tag length in bits. A changed ciphertext, IV or
      // associated data makes doFinal throw instead of returning altered text.
      cipher.init(Cipher.DECRYPT_MODE, this.getOrCreateSecretKey(), new GCMParameterSpec(128, iv));
      Charset charset = a6.a_2.a;
      cipher.updateAAD(key.getBytes(charset));
      return new String(cipher.doFinal(cipherText), charset);
    }

    p_2.i("invalid secure value");
    return null;
  }

  /**
   * Returns the AES key stored under a fixed alias, creating it on first use. It is synchronized
   * so two threads that find the key missing generate it once; the second then finds it. Keystore
   * keys cannot be exported, so if the alias is lost a new key is made and values stored earlier
   * fail the GCM check in decrypt.
   */
  public final synchronized SecretKey getOrCreateSecretKey() throws IOException, InvalidAlgorithmParameterException,
      KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
      CertificateException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // An AndroidKeyStore instance must be loaded, with a null parameter, before its entries can be
    // read.
    keyStore.load(null);
    String alias = "mp3.xxyu.de.native_secure_v1";
    Key key = keyStore.getKey(alias, null);
    // An entry of another kind under the alias is treated as missing.
    SecretKey existing = key instanceof SecretKey ? ((SecretKey)key) : null;
    if (existing != null) {
      return existing;
    }

    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
    // The block mode, padding and randomized encryption
    // must match the "AES/GCM/NoPadding" cipher and the IV handling in encrypt and decrypt.
    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).setRandomizedEncryptionRequired(true).setUserAuthenticationRequired(false).build();
    keyGenerator.init(spec);
    return keyGenerator.generateKey();
  }

  /**
   * Lists device audio from MediaStore, most recently modified first, skipping rows with zero size
   * or duration, and returns at most 1000 entries of content uri, name, size and duration in ms. A
   * null cursor gives an empty list.
   */
  public final ArrayList queryLocalAudio() throws IOException {
    String[] projection = new String[]{"_id", "_display_name", "_size", "duration", "date_modified"};
    Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    ArrayList<Map> results = new ArrayList<>();
    Cursor cursor = this.getContentResolver().query(collection, projection, "_size>0 AND duration>0", null, "date_modified DESC");
    if (cursor == null) {
      return results;
    }

    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, which passes
      // through the catch below.
      int idIndex = cursor.getColumnIndexOrThrow("_id");
      int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
      int sizeIndex = cursor.getColumnIndexOrThrow("_size");
      int durationIndex = cursor.getColumnIndexOrThrow("duration");
      // The size test follows moveToNext, so the loop stops once 1000 entries are collected even
      // if more rows remain.
      while (cursor.moveToNext() && results.size() < 1000) {
        // Appending the row id to the collection uri gives that row's content uri; for example id
        // 42 becomes the collection uri followed by /42.
        Uri uri = Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(idIndex)));
        h5.b_2[] pairs = new h5.b_2[4];
        pairs[0] = new h5.b_2("uri", uri.toString());
        String name = cursor.getString(nameIndex);
        if (name == null) {
          name = "未命名音频";
        }

        pairs[1] = new h5.b_2("name", name);
        pairs[2] = new h5.b_2("size", cursor.getLong(sizeIndex));
        pairs[3] = new h5.b_2("duration_ms", cursor.getLong(durationIndex));
        results.add(o_2.h0(pairs));
      }

    }
    catch (Throwable throwable) {
      try {
        throw throwable;
      }
      finally {
        b_2.h(cursor, throwable);
      }
    }

    cursor.close();
    return results;
  }

  /**
   * Decodes the picked image, crops its centre to a square, scales that to 512 by 512 and writes
   * it as a JPEG at quality 92 to profile/avatar_<uid>.jpg in the files directory, returning the
   * absolute path. Before API 28 it decodes with BitmapFactory and a power-of-two sample size.
   */
  public final String saveAvatar(final Uri uri, final long uid) throws IOException {
    Bitmap decodeBitmap;
    if (Build.VERSION.SDK_INT >= 28) {
      decodeBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), uri), new k6.a_2(0));
    }
    else {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inJustDecodeBounds = true;
      InputStream bounds = this.getContentResolver().openInputStream(uri);
      try {
        if (bounds == null) {
          throw new IllegalArgumentException("无法打开图片");
        }

        BitmapFactory.decodeStream(bounds, null, opt);
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(bounds, throwable);
        }
      }

      bounds.close();
      // The sample size doubles until the short side fits within 1024; for 4000 by 3000 the short
      // side is 3000, giving 3000, then 1500, then 750, so the size is 4. If the bounds pass could
      // not read the image, outWidth is -1, the loop never runs, and the full decode below returns
      // null and fails.
      int shortSide = Math.min(opt.outWidth, opt.outHeight);
      int sampleSize = 1;
      while (shortSide / sampleSize > 1024) {
        sampleSize *= 2;
      }

      BitmapFactory.Options sampled = new BitmapFactory.Options();
      sampled.inSampleSize = sampleSize;
      InputStream input = this.getContentResolver().openInputStream(uri);
      try {
        if (input == null) {
          throw new IllegalArgumentException("无法打开图片");
        }

        decodeBitmap = BitmapFactory.decodeStream(input, null, sampled);
        if (decodeBitmap == null) {
          throw new IllegalArgumentException("图片格式不支持");
        }
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(input, throwable);
        }
      }

      input.close();
    }

    int min = Math.min(decodeBitmap.getWidth(), decodeBitmap.getHeight());
    // The crop is centred; a 750 by 1000 bitmap gives a 750 square starting at x 0 and y 125.
    Bitmap square = Bitmap.createBitmap(decodeBitmap, (decodeBitmap.getWidth() - min) / 2, (decodeBitmap.getHeight() - min) / 2, min, min);
    Bitmap scaled;
    // Squares of any other size are scaled both ways, so a 300-pixel square is enlarged to 512.
    if (min != 512) {
      scaled = Bitmap.createScaledBitmap(square, 512, 512, true);
    }
    else {
      scaled = square;
    }

    File filesDir = this.getFilesDir();
    File profile = new File(filesDir, "profile");
    profile.mkdirs();
    // One file per uid, overwritten by each new avatar.
    File avatarTarget = new File(profile, "avatar_" + uid + ".jpg");
    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(avatarTarget), 8192);
    try {
      if (!scaled.compress(Bitmap.CompressFormat.JPEG, 92, output)) {
        throw new IllegalStateException("头像保存失败");
      }
    }
    catch (Throwable throwable) {
      try {
        throw throwable;
      }
      finally {
        b_2.h(output, throwable);
      }
    }

    output.close();
    // createBitmap and createScaledBitmap can return their source unchanged, so each intermediate
    // is recycled only when it is a distinct bitmap.
    if (scaled != square) {
      scaled.recycle();
    }

    if (square != decodeBitmap) {
      square.recycle();
    }

    decodeBitmap.recycle();
    return avatarTarget.getAbsolutePath();
  }

  /**
   * Turns a picked image into a project reference image: decodes it (applying EXIF orientation
   * itself before API 28), limits the long side to 1600, draws it onto white, compresses it to at
   * most 1.5 MiB as JPEG, writes it with a 240-pixel thumbnail under the uid and project folder,
   * and returns both paths, the display name and the file size.
   */
  public final Map processCreativeImage(final Uri uri, final long uid, final String projectId) throws IOException {
    Bitmap bitmap;
    Bitmap scaled;
    if (Build.VERSION.SDK_INT >= 28) {
      bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), uri), new k6.a_2(1));
    }
    else {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inJustDecodeBounds = true;
      InputStream bounds = this.getContentResolver().openInputStream(uri);
      try {
        if (bounds == null) {
          throw new IllegalArgumentException("无法打开图片");
        }

        BitmapFactory.decodeStream(bounds, null, opt);
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(bounds, throwable);
        }
      }

      bounds.close();
      // A bounds decode that cannot read the image leaves outWidth or outHeight non-positive,
      // which ends the method here.
      if (opt.outWidth <= 0 || opt.outHeight <= 0) {
        p_2.i("图片格式不支持");
        return null;
      }

      int longSide = Math.max(opt.outWidth, opt.outHeight);
      int sampleSize = 1;
      // Sampling keeps the long side near 2048; for a long side of 6000 the loop goes 6000, 3000,
      // 1500, so the sample size is 4.
      while (longSide / sampleSize > 2048) {
        sampleSize *= 2;
      }

      InputStream input = this.getContentResolver().openInputStream(uri);
      Bitmap decoded;
      try {
        if (input == null) {
          throw new IllegalArgumentException("无法打开图片");
        }

        BitmapFactory.Options sampled = new BitmapFactory.Options();
        sampled.inSampleSize = sampleSize;
        decoded = BitmapFactory.decodeStream(input, null, sampled);
        if (decoded == null) {
          throw new IllegalArgumentException("图片格式不支持");
        }
      }
      catch (Throwable throwable) {
        try {
          throw throwable;
        }
        finally {
          b_2.h(input, throwable);
        }
      }

      input.close();
      // EXIF orientation; any failure while reading it falls back to the normal orientation.
      int orientation;
      try {
        InputStream exifInput = this.getContentResolver().openInputStream(uri);
        try {
          if (exifInput == null) {
            throw new IllegalArgumentException("Required value was null.");
          }

          orientation = new g_2(exifInput).c();
        }
        catch (Throwable throwable) {
          try {
            throw throwable;
          }
          finally {
            b_2.h(exifInput, throwable);
          }
        }

        exifInput.close();
      }
      catch (Exception exception) {
        orientation = 1;
      }

      Matrix matrix = new Matrix();
      boolean transformed = true;
      // The cases follow the standard EXIF orientation values 2 to 8: mirror, 180-degree turn,
      // flip, and 90-degree turns with or without a mirror; 1 and any other value leave the bitmap
      // as decoded.
      switch (orientation) {
        case 2: {
          matrix.setScale(-1f, 1f);
          break;
        }
        case 3: {
          matrix.setRotate(180f);
          break;
        }
        case 4: {
          matrix.setScale(1f, -1f);
          break;
        }
        case 5: {
          matrix.setRotate(90f);
          matrix.postScale(-1f, 1f);
          break;
        }
        case 6: {
          matrix.setRotate(90f);
          break;
        }
        case 7: {
          matrix.setRotate(-90f);
          matrix.postScale(-1f, 1f);
          break;
        }
        case 8: {
          matrix.setRotate(-90f);
          break;
        }
        default: {
          transformed = false;
          break;
        }
      }

      if (transformed) {
        // With filtering on, createBitmap applies the matrix; it can return decoded itself, so
        // decoded is recycled only when a new bitmap came back.
        bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (bitmap != decoded) {
          decoded.recycle();
        }
      }
      else {
        bitmap = decoded;
      }
    }

    int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
    // The long side is capped at 1600; for 3000 by 1500 the scale is 1600 / 3000, about 0.533, so
    // e0_2.d gets 1600 and 800. Math.max keeps each side at least 1 pixel, and smaller images keep
    // their size.
    double scale = Math.min(1.0, 1600.0 / Math.max(1, max));
    if (scale < 1.0) {
      scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, e0_2.d(bitmap.getWidth() * scale)), Math.max(1, e0_2.d(bitmap.getHeight() * scale)), true);
    }
    else {
      scaled = bitmap;
    }

    Bitmap flattened = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(flattened);
    // Fills with opaque white because JPEG has no alpha, so transparent areas
    // come out white.
    canvas.drawColor(Color.WHITE);
    canvas.drawBitmap(scaled, 0f, 0f, null);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int quality = 90;
    // output is reset before each attempt so its size counts only the latest encoding. Quality
    // drops by 7 after each try while the result exceeds 1572864 bytes (1.5 MiB), so the tries run
    // 90, 83, 76, 69, 62, 55 and 48; after 48 the next value, 41, is below 45 and the loop stops.
    while (true) {
      output.reset();
      if (!flattened.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
        l_2.i("图片压缩失败");
        return null;
      }

      quality -= 7;
      if (output.size() > 1572864 && quality >= 45) {
        continue;
      }

      break;
    }

    // Still too large at quality 48, so nothing is written.
    if (output.size() > 1572864) {
      p_2.i("图片压缩后仍过大，请换一张图片");
      return null;
    }

    // Files go under creative/<uid>/<projectId>/images in the files directory; projectId was
    // sanitized in n, so it stays one folder name.
    File directory = new File(this.getFilesDir(), "creative/" + uid + "/" + projectId + "/images");
    directory.mkdirs();
    String id = UUID.randomUUID().toString();
    File target = new File(directory, id + ".jpg");
    FileOutputStream imageOutput = new FileOutputStream(target);
    try {
      imageOutput.write(output.toByteArray());
    }
    catch (Throwable throwable) {
      try {
        throw throwable;
      }
      finally {
        b_2.h(imageOutput, throwable);
      }
    }
    imageOutput.close();
    // The thumbnail's long side is capped at 240; a 1600 by 800 image gives a scale of 0.15, so
    // 240 by 120, at JPEG quality 78, sharing the main image's UUID with a _thumb suffix.
    double thumbScale = Math.min(1.0, 240.0 / Math.max(flattened.getWidth(), flattened.getHeight()));
    Bitmap thumbnail = Bitmap.createScaledBitmap(flattened, Math.max(1, e0_2.d(flattened.getWidth() * thumbScale)), Math.max(1, e0_2.d(flattened.getHeight() * thumbScale)), true);
    File thumbNailTarget = new File(directory, id + "_thumb.jpg");
    BufferedOutputStream thumbOutput = new BufferedOutputStream(new FileOutputStream(thumbNailTarget), 8192);
    try {
      if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, 78, thumbOutput)) {
        throw new IllegalStateException("缩略图保存失败");
      }
    }
    catch (Throwable throwable) {
      try {
        throw throwable;
      }
      finally {
        b_2.h(thumbOutput, throwable);
      }
    }

    thumbOutput.close();
    // Each intermediate bitmap is recycled only when it differs from the one it came from, as the
    // scaling calls can return their source.
    if (thumbnail != flattened) {
      thumbnail.recycle();
    }

    flattened.recycle();
    if (scaled != bitmap) {
      scaled.recycle();
    }

    bitmap.recycle();
    // The display name is looked up after the files are written, falling back to a fixed name;
    // size is the written file's length on disk.
    String name = this.queryDisplayName(uri);
    return o_2.h0(new h5.b_2[]{new h5.b_2("path", target.getAbsolutePath()), new h5.b_2("thumbnail_path", thumbNailTarget.getAbsolutePath()), new h5.b_2("name", name == null ? "参考图.jpg" : name), new h5.b_2("size", target.length())});
  }
}

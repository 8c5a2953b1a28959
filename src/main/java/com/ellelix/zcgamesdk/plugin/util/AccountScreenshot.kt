/*
 * Renders the account details layout off-screen into a bitmap and saves it as a JPEG in the public
 * Pictures directory. createAccountScreenshot fills the inflated view with username, password,
 * service contacts and a dated description, measures it at screen width, draws it onto a canvas,
 * then passes the bitmap to saveBitmapToLocal. That method writes the file and, only on success,
 * shows a toast and asks the media scanner to index it.
 */
package com.ellelix.zcgamesdk.plugin.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.plugin.R
import com.ellelix.zcgamesdk.plugin.ext.hasPermissions
import com.ellelix.zcgamesdk.util.Util

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object AccountScreenshot {

    private const val TAG = "AccountScreenshot"

    private const val GAME_TEMPLATE = "此图为你%s在游戏《%s》中创建的临时账号和密码，请妥善保管。"

    @SuppressLint("InflateParams")
    fun createAccountScreenshot(context: Context, username: String, password: String) {
        // Without the permission the call only logs and returns, so the caller gets no signal that
        // no image was made.
        if (!context.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e(TAG, "createAccountScreenshot: 没有储存权限，跳过创建账号截图")
            return
        }

        val screenView =
            LayoutInflater.from(context).inflate(R.layout.zc_screenshot, null, false)

        screenView.findViewById<TextView>(R.id.zc_screenshot_username).text = username
        screenView.findViewById<TextView>(R.id.zc_screenshot_pwd).text = password

        screenView.findViewById<TextView>(R.id.zc_screenshot_qq).text =
            "QQ：" + ConfigBean.getInstance().service_qq
        screenView.findViewById<TextView>(R.id.zc_screenshot_tel).text =
            "客服电话：" + ConfigBean.getInstance().service_tel

        val des = String.format(GAME_TEMPLATE,
            DateCompat.getCurrentDateString("yyyy.MM.dd"),
            Util.getAppName())

        // The span starts at the opening bracket and ends one past the closing bracket, because
        // the end index is exclusive, so both brackets and the game name turn green.
        val titleStart = des.indexOf("《")
        val titleEnd = des.indexOf("》")
        val builder = SpannableStringBuilder.valueOf(des)
        val greenSpan = ForegroundColorSpan(Color.parseColor("#18C780"))
        builder.setSpan(greenSpan, titleStart, titleEnd + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        screenView.findViewById<TextView>(R.id.zc_screenshot_des).text = builder

        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            context.resources.displayMetrics.widthPixels,
            View.MeasureSpec.EXACTLY)

        // UNSPECIFIED lets the view take whatever height its content needs, while the width stays
        // fixed to the display width.
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        screenView.measure(widthSpec, heightSpec)

        val bitmap = Bitmap.createBitmap(
            screenView.measuredWidth,
            screenView.measuredHeight,
            Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        // Layout must come after measure and before draw; without it the view has zero bounds and
        // nothing is drawn.
        screenView.layout(0, 0, screenView.measuredWidth, screenView.measuredHeight)
        screenView.draw(canvas)

        // The file name is built from the credentials, so saving the same pair again targets the
        // same file.
        saveBitmapToLocal(context, bitmap, "$username-$password.jpg")
    }

    private fun saveBitmapToLocal(context: Context, bitmap: Bitmap, fileName: String) {
        var file: File? = null
        var fos: FileOutputStream? = null

        var isSuccess = false
        try {
            file = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), fileName)

            // The image is compressed fully into memory at quality 100, then written to the file
            // in one call.
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            isSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // The stream is closed here even when writing failed; errors from close are only
                // printed.
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The toast and the scan happen only when the write finished without an exception.
        if (isSuccess && file != null) {
            Toast.makeText(context, "您的账号已经保存，请到您的相册查看", Toast.LENGTH_LONG).show()
            scannerImage(context, file)
        }
    }

    /**
     * 相册刷新图片
     */
    private fun scannerImage(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}

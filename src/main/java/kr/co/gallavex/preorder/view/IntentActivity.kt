/*
 * Forwards a push launch to MainActivity by copying the push flag and four string extras into a
 * new intent, then finishes at once, with the hold animation on entry and exit so the hop stays
 * unseen.
 */
package kr.co.gallavex.preorder.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kr.co.gallavex.preorder.R
import kr.co.gallavex.preorder.view.main.MainActivity

/**
 * 화면설명 : 푸시 수신 시 전달받은 정보를 MainActivity로 넘기는 중간연결 역할의 화면
 */
class IntentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.hold, R.anim.hold)
        val intent = Intent(applicationContext, MainActivity::class.java)
        // A missing "push" extra becomes false, while missing string extras are passed on as null.
        intent.putExtra("push", getIntent().getBooleanExtra("push", false))
        intent.putExtra("pushUrl", getIntent().getStringExtra("pushUrl"))
        intent.putExtra("msgTag", getIntent().getStringExtra("msgTag"))
        intent.putExtra("labelCode", getIntent().getStringExtra("labelCode"))
        intent.putExtra("pushMode", getIntent().getStringExtra("pushMode"))
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.hold, R.anim.hold)
    }
}

package cn.zaldanix.hd.processor;

import android.os.AsyncTask;

import cn.zaldanix.hd.support.database.manage.MessageViewManage;

import java.util.List;

class MessageDetailProcessor$4 extends AsyncTask<Void, Void, Void> {

  final MessageDetailProcessor processor;
  final List result;

  MessageDetailProcessor$4(MessageDetailProcessor processor, List result) {
    super();
    this.processor = processor;
    this.result = result;
  }

  @Override
  protected Void doInBackground(Void... params) {
    MessageViewManage.saveMessageViews(result);
    return null;
  }

  @Override
  protected void onPostExecute(Void unused) {
    super.onPostExecute(unused);
    if(processor.saveToDbListener != null) {
      processor.saveToDbListener.onSaved2();
    }
  }
}

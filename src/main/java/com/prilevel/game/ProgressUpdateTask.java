package com.prilevel.game;

import android.os.AsyncTask;

class ProgressUpdateTask extends AsyncTask {
  @Override
  public void onPreExecute() {}
  protected void onProgress(final String... progress) { super.onProgressUpdate(progress); }
  @Override
  @SuppressWarnings("unchecked")
  protected void onProgressUpdate(final Object[] progress) {
    onProgress((String[]) progress);
  }
  protected Object doInBackground(final Object[] params) { throw new AbstractMethodError(); }


  protected void onResult(final Integer result) {}
  @Override
  protected void onPostExecute(final Object result) {
    onResult((Integer) result);
  }
}

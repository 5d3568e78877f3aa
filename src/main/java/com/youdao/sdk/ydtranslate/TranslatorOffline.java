/*
 * Offline translation combines a dictionary word lookup held in enWordTranslator with a sentence
 * ("line") engine, and getUseN chooses between EnLineNMTTranslator and TranslateFacade for that
 * engine. The init methods set the engine data directory and build or reinitialise the word
 * translator. A lookup first checks its input, authorisation and storage permission, then takes
 * the dictionary result. If isLineOfflineInit is set, it overlays the engine's translations, and
 * it echoes the input when the text is already in the target language. The flag and the translator
 * are shared state, and every method that touches them except initWordDict locks on the instance.
 */
package com.youdao.sdk.ydtranslate;

import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.YouDaoLog;
import com.youdao.sdk.ydofflinetranslate.other.TranslateFacade;

import java.util.ArrayList;
import java.util.List;

public class TranslatorOffline {
	private boolean isLineOfflineInit;
	private EnWordTranslator enWordTranslator;

	public TranslatorOffline() {
	}
	
	/**
	 * Every engine choice in this class depends on this value, and because it returns false those
	 * calls go to TranslateFacade rather than EnLineNMTTranslator.
	 */
	public boolean getUseN(){
		return false;
	}

	/**
	 * 获取查词典是否inited
	 * @return inited
	 */
	public static boolean isWordInited(){
		// Static and read from DictParser, so the answer does not depend on which instance, if
		// any, ran initWordDict.
		return DictParser.isInited();
	}

	/**
	 * Only the engine is reset: isLineOfflineInit keeps its value, so later lookups still try line
	 * translation.
	 */
	public void close() {
		if (getUseN()) {
			EnLineNMTTranslator.close();
		}
		else {
			TranslateFacade.resetEngine();
		}
	}

	/**
	 * 初始化离线翻译引擎
	 */
	public void initLineDict(String path) {
		synchronized (this) {
			// Without write-storage permission no data directory is set and isLineOfflineInit
			// keeps its previous value.
			if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				YouDaoLog.e("Init failed, storage permission request.");
				return;
			}

			if (getUseN()) {
				EnLineNMTTranslator.initAbsoultDictPath(path);
			}
			else {
				TranslateFacade.setEngineDataDir(path);
			}

			// The flag is set only if the permission still holds after the data directory is set.
			// Otherwise lookups skip line translation entirely.
			if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				YouDaoLog.e("Init failed, storage permission request.");
				return;
			}
			isLineOfflineInit =true;
		}
	}

	/**
	 * 初始化离线翻译
	 */
	public void initLineLanguage(LanguageConvert languageConvert, EnLineNMTTranslator.EnLineInitListener initListener) {
		synchronized (this) {
			// Initialises only EnLineNMTTranslator and leaves isLineOfflineInit unchanged, so
			// lookups reach this engine only when getUseN is true and initLineDict has also run.
			EnLineNMTTranslator.init(languageConvert, initListener);
		}
	}


    /**
     * 初始化字典
     */
    public void initWordDict(String dictPath, final boolean useContext, EnWordTranslator.EnWordInitListener initListener){
        // Unlike the other init methods this one takes no lock; a permission failure goes to the
        // listener before anything is built, so any earlier translator is kept.
        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initListener.fail(TranslateErrorCode.STORAGE_PERMISSION_ERROR);
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }
		// The useContext flag picks the constructor, either application context plus dictPath or
		// dictPath plus true, and each call replaces the previous translator.
		if(useContext){
			enWordTranslator = new EnWordTranslator(YouDaoApplication.getApplicationContext(), dictPath);
		}else {
			enWordTranslator = new EnWordTranslator(dictPath, true);
		}
        enWordTranslator.init(initListener, useContext);
    }

    /**
     * 初始化字典
     */
    public void initWordDictWithWordConvert(String dictPath, final boolean useContext, WordConvert wordConvert, EnWordTranslator.EnWordInitListener initListener){
        synchronized (this) {
            if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initListener.fail(TranslateErrorCode.STORAGE_PERMISSION_ERROR);
                YouDaoLog.e("Init failed, storage permission request.");
                return;
            }
            // An existing translator is reused, so a second call reinitialises the same object
            // with the new dictPath and WordConvert.
            if (null == enWordTranslator) {
                enWordTranslator = new EnWordTranslator();
            }
            enWordTranslator.init(initListener, dictPath, wordConvert, useContext);
        }
    }

	public boolean isLineInited() {
		if (getUseN()) {
			return EnLineNMTTranslator.isLineInited();
		}
		else {
			// Reports engine readiness rather than isLineOfflineInit, which is the flag the
			// lookups actually test.
			return TranslateFacade.isEngineReady();
		}
	}

	/**
	 * 离线翻译
	 */
	public void lookupNative(String text, TranslateParameters params, final String langDirection, final TranslateListener listener){
		// The whole lookup runs under the instance lock, so it cannot interleave with init,
		// close-free init paths or batch lookups on the same object.
		synchronized (this) {
			if (null == listener) {
				YouDaoLog.e("translate result callback is null listener!");
				return;
			}
			Translate wordResult = null;
			if (TextUtils.isEmpty(text)) {
				listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, langDirection);
				YouDaoLog.e("input is null");
				return;
			}

			// The limit is counted in String characters, that is UTF-16 units.
			if (text.length() > TransEngine.bufferSize) {
				YouDaoLog.e("more than the maximum characters of queries.");
				listener.onError(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, langDirection);
				return;
			}

			// One side must be Chinese: English to Japanese, for example, is rejected here.
			if (!params.getFrom().equals(Language.CHINESE) && !params.getTo().equals(Language.CHINESE)) {
				listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, langDirection);
				YouDaoLog.e("from or to must be one Chinese");
				return;
			}

			if (!Auth.isOfflineAuth()) {
				YouDaoLog.e("This application may be not init or authorized,please use YouDaoApplication init");
				listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, langDirection);
				return;
			}

			if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				listener.onError(TranslateErrorCode.STORAGE_PERMISSION_ERROR, langDirection);
				YouDaoLog.e("lookup failed, storage permission request.");
				return;
			}

            // Without an initialised dictionary this stays null, and the result must come from the
            // line engine or the echo below.
            if (null != enWordTranslator) {
                wordResult = enWordTranslator.lookupNative(text, params);
            }
			// Without automatic word conversion, text already in the target language is echoed as
			// the explanation: to=ENGLISH with "hello" gives explains ["hello"], but only when the
			// dictionary returned something.
			if (!params.isUseAutoConvertWord()) {
				boolean isEn = params.getTo().equals(Language.ENGLISH) && TransEngine.isEnglishText(text); //翻译结果需要是英文
				boolean isCh = params.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(text);  //翻译结果需要是中文
				if (isEn || isCh) {
					List<String> l = new ArrayList<>();
					l.add(text);
					if (null != wordResult) {
						wordResult.setExplains(l);
					}
				}
			} else {
				//zhen or enzh
				if (params.getTo().equals(Language.ENGLISH) || params.getFrom().equals(Language.ENGLISH)) {
					// With automatic word conversion and English on either side, the direction is
					// taken from the text, overwriting the requested one: English text becomes en
					// to zh, anything else zh to en.
					if (TransEngine.isEnglishText(text)) {
						if (null != wordResult) {
							wordResult.setFrom(Language.ENGLISH.getCode());
							wordResult.setTo(Language.CHINESE.getCode());
							wordResult.setLe(Language.ENGLISH.getVoiceCode());
						}
					} else {
						if (null != wordResult) {
							wordResult.setTo(Language.ENGLISH.getCode());
							wordResult.setFrom(Language.CHINESE.getCode());
							wordResult.setLe(Language.ENGLISH.getVoiceCode());
						}
					}
				}
			}

			/**
			 * line translate
			 */
			if (isLineOfflineInit) {
				// The requested pair gives the base direction; if it yields null, line translation
				// is skipped.
				LanguageConvert languageConvert = LanguageConvert.getLanguageConvert(params.getFrom(), params.getTo());
				//check auto
				if (params.isUseAutoConvertLine()) {
					// zhen or enzh当用户选择enzh或zhen时, 离线需要走自动检测
					if (!params.getTo().equals(Language.ENGLISH) && params.getFrom().equals(Language.ENGLISH)) {
						// With automatic line conversion, English as target, or English as source
						// with a non-English target, switches to detection by content.
						languageConvert = LanguageConvert.AUTO;
					} else if (params.getTo().equals(Language.ENGLISH)) {
						languageConvert = LanguageConvert.AUTO;
					}
				}
				// AUTO is resolved from the text: "hello" becomes EN2CH and "你好" becomes CH2EN.
				// Text that is neither stays AUTO and is passed to the engine as is.
				if (languageConvert == LanguageConvert.AUTO) {
					boolean isEn = TransEngine.isEnglishText(text);
					boolean isCh = TransEngine.containsChinese(text);
					if (isEn) {
						languageConvert = LanguageConvert.EN2CH;
					} else if (isCh) {
						languageConvert = LanguageConvert.CH2EN;
					}
				}

				if (languageConvert != null) {
					try {
						Translate result;
						if (getUseN()) {
							result = EnLineNMTTranslator.lookup(text, languageConvert);
						}
						else {
							result = TranslateFacade.translate(text, languageConvert);
						}
						// An existing dictionary result keeps its explanations and direction and
						// only takes the engine's translations; otherwise the engine result is
						// used and stamped with the resolved direction.
						if (null != wordResult) {
							if (null != result) {
								wordResult.setTranslations(result.getTranslations());
							}
						} else {
							wordResult = result;
							wordResult.setFrom(languageConvert.getFrom().getCode());
							wordResult.setTo(languageConvert.getTo().getCode());
							wordResult.setLe(languageConvert.getTo().getVoiceCode());
						}

					} catch (Exception e) {
						// Engine failures are logged and swallowed, so the dictionary result or
						// the echo below can still be delivered.
						YouDaoLog.e("line translate unspecified error occured", e);
					}
				}

			}

			// Without automatic line conversion a Translate always exists from here on, and input
			// already in the target language replaces any translations: to=CHINESE with "苹果" gives
			// translations ["苹果"].
			if (!params.isUseAutoConvertLine()) {
				//如果不使用自动转换，且目标语言为中文 &&输入包含中文,将原返回
				boolean isEn = params.getTo().equals(Language.ENGLISH) && TransEngine.isEnglishText(text); //翻译结果需要是英文
				boolean isCh = params.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(text);  //翻译结果需要是中文
				//确保throw时，这部分仍有结果
				if (null == wordResult) {
					wordResult = new Translate();

					wordResult.setFrom(params.getFrom().getCode());
					wordResult.setTo(params.getTo().getCode());
					wordResult.setLe(params.getTo().getVoiceCode());
					wordResult.setQuery(text);
				}
				if (isEn || isCh) {
					List<String> l = new ArrayList<>();
					l.add(text);
					wordResult.setTranslations(l);
				}
			}

			// Success needs non-null translations or explanations; a freshly created Translate
			// that got no echo ends as UN_SPECIFIC_ERROR.
			if (null != wordResult && (null != wordResult.getTranslations() || null != wordResult.getExplains())) {
				listener.onResult(wordResult, text, langDirection);
			} else {
				listener.onError(TranslateErrorCode.UN_SPECIFIC_ERROR, langDirection);
			}
		}
	}

	/**
	 * Batch form of lookupNative: whole-batch checks fail through a single onError, and per-item
	 * failures are collected instead of aborting the batch.
	 */
	public void lookupNativeWithList(List<String> texts, List<TranslateParameters> paramsList, String langDirection, TranslateListener listener){
		synchronized (this) {
			if (listener == null) {
				YouDaoLog.e("translate result callback is null listener!");
				return;
			}
			List<Translate> results = new ArrayList<>();
			List<TranslateErrorCode> errors = new ArrayList<>();

			if (texts == null || texts.size() == 0) {
				listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, langDirection);
				YouDaoLog.e("input is null");
				return;
			}
			// This compares the number of texts, not their length, with TransEngine.limit.
			if (texts.size() > TransEngine.limit) {
				YouDaoLog.e("more than the maximum characters of queries.");
				listener.onError(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, langDirection);
				return;
			}
			// Each text needs its own parameters at the same index.
			if (paramsList == null || texts.size() != paramsList.size()) {
				YouDaoLog.e("words size is not equal parameter size.");
				listener.onError(TranslateErrorCode.JSON_PARSE_PARAMETER_ERROR, langDirection);
				return;
			}


			// Permission is checked before authorisation here, the reverse of the single lookup;
			// either failure rejects the whole batch.
			if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				listener.onError(TranslateErrorCode.STORAGE_PERMISSION_ERROR, langDirection);
				YouDaoLog.e("lookup failed, storage permission request.");
				return;
			}

			if (!Auth.isOfflineAuth()) {
				YouDaoLog.e("This application may be not init or authorized,please use YouDaoApplication init");
				listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID,langDirection);
				return;
			}

			final int LEN = texts.size();
			for (int i = 0; i < LEN; i++) {
				final String text = texts.get(i);
				final TranslateParameters params = paramsList.get(i);

				// A rejected item still adds a null result and its error code, keeping both lists
				// index-aligned with texts.
				if (!params.getFrom().equals(Language.CHINESE) && !params.getTo().equals(Language.CHINESE)) {
					errors.add(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG);
					results.add(null);
					YouDaoLog.e("from or to must be one Chinese");
					continue;
				}

				Translate wordResult = null;
                if (null != enWordTranslator) {
                    wordResult = enWordTranslator.lookupNative(text, params);
                }
				// Unlike lookupNative, automatic word conversion does not rewrite the result's
				// from/to here.
				if (!params.isUseAutoConvertWord()) {
					boolean isEn = params.getTo().equals(Language.ENGLISH) && TransEngine.isEnglishText(text); //翻译结果需要是英文
					boolean isCh = params.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(text);  //翻译结果需要是中文
					if (isEn || isCh) {
						List<String> l = new ArrayList<>();
						l.add(text);
						if (null != wordResult) {
							wordResult.setExplains(l);
						}
					}
				}

				/**
				 * line translate
				 */
				if (isLineOfflineInit) {
					LanguageConvert languageConvert = LanguageConvert.getLanguageConvert(params.getFrom(), params.getTo());
					//check auto
					if (params.isUseAutoConvertLine()) {
						// zhen or enzh当用户选择enzh或zhen时, 离线需要走自动检测
						if (!params.getTo().equals(Language.ENGLISH) && params.getFrom().equals(Language.ENGLISH)) {
							languageConvert = LanguageConvert.AUTO;
						} else if (params.getTo().equals(Language.ENGLISH)) {
							languageConvert = LanguageConvert.AUTO;
						}
					}
					if (languageConvert == LanguageConvert.AUTO) {
						boolean isEn = TransEngine.isEnglishText(text);
						boolean isCh = TransEngine.containsChinese(text);
						if (isEn) {
							languageConvert = LanguageConvert.EN2CH;
						} else if (isCh) {
							languageConvert = LanguageConvert.CH2EN;
						}
					}

					if (languageConvert != null) {
						try {
							Translate result = null;
							if (getUseN()) {
								result = EnLineNMTTranslator.lookup(text, languageConvert);
							}
							else {
								result = TranslateFacade.translate(text, languageConvert);
							}
							// Without a dictionary result the engine result is taken as is, with
							// no direction stamped, and a null engine result leaves the item null.
							if (null != wordResult) {
								if (null != result) {
									wordResult.setTranslations(result.getTranslations());
								}
							} else {

								wordResult = result;
							}
						} catch (Exception e) {
							YouDaoLog.e("line translate unspecified error occured", e);
						}
					}

				}


				/*
				是否自动转换
				 */
				if (!params.isUseAutoConvertLine()) {
					boolean isEn = params.getTo().equals(Language.ENGLISH) && TransEngine.isEnglishText(text); //翻译结果需要是英文
					boolean isCh = params.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(text);  //翻译结果需要是中文

					//确保throw时，这部分仍有结果
					if (null == wordResult) {
						wordResult = new Translate();
						wordResult.setQuery(text);
					}
					if (isEn || isCh) {
						List<String> l = new ArrayList<>();
						l.add(text);
						wordResult.setTranslations(l);
					}
				}

				// Each iteration adds exactly one entry to results and to errors, so both end with
				// texts.size() entries, errors being null where an item succeeded.
				if (null != wordResult && (null != wordResult.getTranslations() || null != wordResult.getExplains())) {
					results.add(wordResult);
					errors.add(null);
				} else {
					results.add(null);
					errors.add(TranslateErrorCode.UN_SPECIFIC_ERROR);
				}
			}
			listener.onResult(results,texts,errors,langDirection);
		}
	}
}

/*
 * Shows a sectioned list of three groups of wishes (expectations the user typed in, plus expected
 * categories and products for the two predefined groups) and lets the user add, delete and mail
 * them. onCreate loads the three database tables with loadData, turns them into per-section row
 * maps with initAdapterDataSet, and hands one ExpectationListAdapter per section to a
 * SectionedListAdapter. Adding and deleting rerun loadData and then updateAdapterDataSet, while
 * toggling edit mode only reruns updateAdapterDataSet. Clicks, long clicks and the row delete
 * button set _deleteObject before the shared delete dialog reads it, and the mail body is the HTML
 * buffer built during the last rebuild.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralnetra.haoyun.bean.Category;
import com.ralnetra.haoyun.bean.Expectation;
import com.ralnetra.haoyun.bean.Product;
import com.ralnetra.haoyun.db.CategoryDBHelper;
import com.ralnetra.haoyun.db.ExpectationDBHelper;
import com.ralnetra.haoyun.db.ProductDBHelper;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.widget.ExpectationListAdapter;
import com.ralnetra.haoyun.widget.HeaderAdapter;
import com.ralnetra.haoyun.widget.SectionedListAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * “期望” 列表界面
 * 
 */
public class ExpectationListActivity extends AbstractActivity {

	private static final String TAG = ExpectationListActivity.class
		.getSimpleName();

	/** 添加对话框 */
	protected static final int DIALOG_ADD    = 1;
	/** 删除确认对话框 */
	protected static final int DIALOG_DELETE = 2;
	/** 是否从 “新生儿必须用品” 界面跳转过来的标识 */
	public static final String KEY_FROM_NEWBORN_NECESSITY = "from_newborn_necessity";

	private ListView _listView;
	private Button _btnEdit;
	private Button _btnDone;
	private Button _btnPredeliveryPackage;
	private Button _btnNewbornNecessity;

	private SectionedListAdapter _adapter;
	/**
	 * Keyed by the strings in _expectationTypes; each list is created once and afterwards only
	 * cleared and refilled, so the section adapters built in onCreate keep pointing at the same
	 * list objects.
	 */
	private Map<String, List<Map<String, Object>>> _dataMap = new HashMap<String, List<Map<String, Object>>>();

	/**
	 * Section order: index i here pairs with the title at the same index in _titleResourceIds, and
	 * initAdapterDataSet handles the user section apart from the other two.
	 */
	private String[] _expectationTypes = {"userExpectations","motherExpectations","newBornExpectations"};
	private int[] _titleResourceIds    = {R.string.expectation_list_user, R.string.expectation_list_predelivery, R.string.expectation_list_newborn};

	private ExpectationDBHelper _expectationDBHelper = new ExpectationDBHelper(this);
	private CategoryDBHelper _categoryDBHelper       = new CategoryDBHelper(this);
	private ProductDBHelper _productDBHelper         = new ProductDBHelper(this);

	private List<Expectation> _expectations          = new ArrayList<Expectation>();
	private List<Product> _expectedProducts          = new ArrayList<Product>();
	private List<Category> _allCategories            = new ArrayList<Category>();

	/** 对话框弹出显示被删除的期望分类或产品 */
	private transient Object _deleteObject;
	/** 是否是编辑状态 */
	private transient boolean _editing               = false;
	/** 添加对话框中的输入框UI */
	protected View _dialogInput;
	protected LayoutInflater inflater;
	/** EMAIL STRING */
	private StringBuilder _expectationsBuf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_btnEdit                   = (Button)findViewById(R.id.btn_list_edit);
		_btnDone                   = (Button)findViewById(R.id.btn_list_done);
		_btnPredeliveryPackage     = (Button)findViewById(R.id.btn_predelivery_package);
		_btnNewbornNecessity       = (Button)findViewById(R.id.btn_newborn_necessity);
		// When opened from the newborn-necessity screen, the button leading there is shown instead
		// of the one leading to the predelivery package.
		if (this.getBooleanParam(KEY_FROM_NEWBORN_NECESSITY)) {
			_btnPredeliveryPackage.setVisibility(View.GONE);
			_btnNewbornNecessity.setVisibility(View.VISIBLE);
		}

		_listView                  = (ListView)findViewById(R.id.listview);

		// Data must be loaded and the row lists filled before the section adapters are built,
		// since each adapter is given its section's list from _dataMap.
		loadData();
		initAdapterDataSet();
		_adapter                   = new SectionedListAdapter();
		for (int i = 0; i < _expectationTypes.length; i++) {
			_adapter.addAdapter(new ExpectationListAdapter(this, _dataMap
				.get(_expectationTypes[i]), R.layout.expectation_list_header,
				_titleResourceIds[i], R.layout.expectation_list_item,
				new String[] {"btn_delete", "text_product", "cell_accessory"},
				new int[] {R.id.btn_delete, R.id.text_product,
					R.id.cell_accessory}));
		}
		// assign the
		// adapter to the list view
		_listView.setAdapter(_adapter);

		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// A product row opens its detail screen with the product passed as JSON; the
				// placeholder expectation with id -1 opens the add dialog instead.
				Object item = _adapter.getItem(position);
				if (null != item) {
					if (item instanceof Product) {
						Bundle bundle = new Bundle();
						bundle.putString("product_json",
							((Product)item).toJSONString());
						startActivity(ProductInfoActivity.class, bundle);
					} else if (item instanceof Expectation
						&& -1 == ((Expectation)item).getId()) {
						
						tracker.trackEvent("BirthPrepare","ExpectationList","NoProduct",1);
						
						showDialog(DIALOG_ADD);
					}
					if (item instanceof Category) {
						Category cat = (Category)item;
						// The dummy category is the filler row of an empty section; tapping it
						// leaves this screen for a shopping list, motherExpectations going to the
						// newborn-necessity screen and any other type to the predelivery package.
						if (Category.DUMMY_ID == cat.getId()) {
							if ("motherExpectations".equals(cat.getExpectationType())) {
								startActivity(NewbornNecessityActivity.class);
								finish();
							} else {
								startActivity(PredeliveryPackageActivity.class);
								finish();
							}
						}
					}
				}
			}
		});

		_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
				_deleteObject = _adapter.getItem(position);
				if (null != _deleteObject) {
					// Placeholder rows can't be deleted: an expectation qualifies unless its id is
					// -1, a category unless it is the dummy one, and any other non-null item
					// qualifies. Returning true consumes the long click even when no dialog opens.
					if (_deleteObject instanceof Expectation
						? -1 != ((Expectation)_deleteObject).getId()
						: (!(_deleteObject instanceof Category) || Category.DUMMY_ID != ((Category)_deleteObject).getId())) {
							
							tracker.trackEvent("BirthPrepare","ExpectationList","Delete",1);
							
							showDialog(DIALOG_DELETE);
					}
				}

				return true;
			}
		});

		inflater = (LayoutInflater)this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused as the add dialog's body; the dialog reads its EditText from
		// this same view when confirmed.
		_dialogInput = inflater.inflate(R.layout.dialog_input, null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ADD:
			AlertDialog.Builder builderAdd = new AlertDialog.Builder(this);
			builderAdd
				.setTitle(R.string.add)
				.setView(_dialogInput)
				.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
				.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						// Blank or whitespace-only input is ignored; otherwise the trimmed text is
						// stored as a new expectation, and the lists are reloaded from the
						// database before the rows are rebuilt.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText edit = ((EditText)_dialogInput
								.findViewById(R.id.edit_input));
							String text = edit.getEditableText().toString();
							if (!StringUtils.isNullOrEmpty(text.trim())) {
								_expectationDBHelper.insert(new Expectation(
									text.trim()));
								loadData();
								updateAdapterDataSet();
							}
							dialog.cancel();
						}
					});
			dialog = builderAdd.create();
			break;
		case DIALOG_DELETE:
			AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
			builderDel
				.setTitle(R.string.str_confirm_delete)
				.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
				.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// _deleteObject comes from the long click or the row delete button. An
							// expectation is deleted by id, while categories and products stay in
							// the database and are only marked as no longer expected.
							if (null != _deleteObject) {
								if (_deleteObject instanceof Expectation) {
									_expectationDBHelper
										.delete(((Expectation)_deleteObject)
											.getId());
								} else if (_deleteObject instanceof Category) {
									_categoryDBHelper.setExpected(
										(Category)_deleteObject, false);
								} else if (_deleteObject instanceof Product) {
									_productDBHelper.setExpected(
										(Product)_deleteObject, false);
								}
								loadData();
								updateAdapterDataSet();
							}
							dialog.cancel();
						}
					});
			dialog = builderDel.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 加载数据集
	 */
	private void loadData() {
		// The old lists are cleared and then replaced by the lists the helpers return, so each
		// field refers to a new list after every call.
		_expectations.clear();
		_expectedProducts.clear();
		_allCategories.clear();
		_expectations      = _expectationDBHelper.getAllExpectations();
		_expectedProducts  = _productDBHelper.getAllExpectedProducts();
		_allCategories     = _categoryDBHelper.getAllCategories();
	}

	/**
	 * 初始化适配器数据结构
	 */
	private void initAdapterDataSet() {

		// The mail buffer is rebuilt from scratch on each pass, so it matches the rows last built.
		_expectationsBuf = new StringBuilder();

		for (String expectationType : _expectationTypes) {

			if ("userExpectations".equals(expectationType)) {
				List<Map<String, Object>> data = _dataMap.get(expectationType);
				if (null == data) {
					data = new ArrayList<Map<String, Object>>();
					_dataMap.put(expectationType, data);
				}

				if (!data.isEmpty())
					data.clear();
				// With no stored expectations a placeholder with id -1 and a default prompt text
				// is appended; that id hides its delete button, keeps it out of the mail and makes
				// a tap open the add dialog.
				if (_expectations == null || _expectations.size() <= 0) {
					Expectation exp = new Expectation();
					exp.setId(-1);
					exp.setName(getResources().getString(
						R.string.expectation_list_user_default));
					_expectations.add(exp);
				}

				for (Expectation expectation : _expectations) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("item", expectation);
					// Each row map carries the bean under item plus the three values bound to
					// btn_delete, text_product and cell_accessory; the delete flag follows edit
					// mode.
					map.put("btn_delete", -1 == expectation.getId() ? false
						: _editing);
					map.put("text_product", expectation.getName());
					map.put("cell_accessory", 0);
					// 邮件
					if (-1 != expectation.getId()) {
						_expectationsBuf.append("* ").append(expectation.getName()).append("<br>");
					}

					data.add(map);
				}
			} else {
				List<Map<String, Object>> data = _dataMap.get(expectationType);
				if (null == data) {
					data = new ArrayList<Map<String, Object>>();
					_dataMap.put(expectationType, data);
				}

				if (!data.isEmpty())
					data.clear();
				boolean hasData = false;
				for (Category category : _allCategories) {
					if (expectationType.equals(category.getExpectationType())) {

						if (category.isExpected()) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("item", category);
							map.put("btn_delete", _editing);
							map.put("text_product", category.getCategory());
							map.put("cell_accessory", 0);

							// Each expected category adds a mail line of the form "*
							// name：guige<br>".
							_expectationsBuf.append("* ").append(category.getName()).append("：").append(category.getGuige()).append("<br>");

							hasData = true;
							data.add(map);
						}

						// For each product id of the category, the expected products are scanned
						// and the first match gives a row, then the scan stops. Ids without an
						// expected product add nothing: a category listing ids 3 and 7 with only
						// product 7 expected yields one product row.
						if (category.hasProduct()) {
							for (int productId : category.getProducts()) {
								for (Product product : _expectedProducts) {
									if (product.getId() == productId) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("item", product);
										map.put("btn_delete", _editing);
										map.put("text_product", Html.fromHtml("<b>"
											+ product.getBrand() + " "
											+ product.getName() + "</b> "
											+ product.getGuige()));
										// Only product rows get the accessory drawable, and only
										// products open a detail screen when tapped.
										map.put("cell_accessory", R.drawable.cell_accessory);

										_expectationsBuf.append("* ").append(product.getBrand()).append(" ").append(product.getName()).append(" ").append(product.getGuige()).append("<br>");

										hasData = true;
										data.add(map);
										break;
									}
								}
							}
						}

					}
				}

				// A section with neither an expected category nor an expected product gets one
				// dummy category row with no delete button, which a tap uses to jump to a shopping
				// list.
				if (!hasData) {
					Category cat = new Category();
					cat.setId(Category.DUMMY_ID);
					cat.setGuige("");
					if ("motherExpectations".equals(expectationType)) {
						cat.setType("newBornItems");
						cat
							.setName(getResources()
								.getString(R.string.expectation_list_mother_default));
					} else {
						// newBornExpectations
						cat.setType("motherItems");
						cat
							.setName(getResources()
								.getString(R.string.expectation_list_baby_default));
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("item", cat);
					map.put("btn_delete", false);
					map.put("text_product", cat.getCategory());
					map.put("cell_accessory", 0);
					data.add(map);
				}

			}

		}

	}

	/**
	 * 更新已适配器中的数据源并通知数据源改变
	 */
	private void updateAdapterDataSet() {
		// Refills the same row lists the adapters already hold, so notifying the existing adapter
		// is enough.
		initAdapterDataSet();
		_adapter.notifyDataSetChanged();
	}

	/* ************************** View 触发回调事件 ************************** */

	public void edit(View v) {
		// Edit mode only changes the btn_delete flag in each row, so rows are rebuilt without
		// reloading from the database.
		_editing = true;
		this.tracker.trackEvent("BirthPrepare","ExpectationList","Edit",1);
		_btnEdit.setVisibility(View.GONE);
		_btnDone.setVisibility(View.VISIBLE);
		updateAdapterDataSet();
	}

	public void done(View v) {
		_editing = false;
		_btnDone.setVisibility(View.GONE);
		_btnEdit.setVisibility(View.VISIBLE);
		updateAdapterDataSet();
	}

	public void delete(View v) {
		// Handles the per-row delete button, whose tag records its section adapter and position;
		// the same placeholder rules as the long click decide whether the confirm dialog opens.
		// The rows are rebuilt whenever an adapter is found, even if no dialog opens.
		if (v instanceof ImageButton) {
			Object o = v.getTag();
			if (null != o && o instanceof HeaderAdapter.Tag) {
				HeaderAdapter.Tag tag = (HeaderAdapter.Tag)o;
				HeaderAdapter adapter = tag.getHeaderAdapter();
				if (null != adapter) {
					_deleteObject = adapter.getItem(tag.getPosition());
					if (null != _deleteObject) {
						if (_deleteObject instanceof Expectation) {
							if (-1 != ((Expectation)_deleteObject).getId()) {
								// 添加期望不能删除
								showDialog(DIALOG_DELETE);
							}
						} else if (_deleteObject instanceof Category) {
							if (Category.DUMMY_ID != ((Category)_deleteObject).getId()) {
								// 期望分类为默认分类时不能删除
								showDialog(DIALOG_DELETE);
							}
						} else if (_deleteObject instanceof Product) {
							showDialog(DIALOG_DELETE);
						}
					}
					updateAdapterDataSet();
				}
			}
		}
	}

	public void add(View v) {
		showDialog(DIALOG_ADD);
	}

	public void email(View v) {
		
		this.tracker.trackEvent("BirthPrepare","ExpectationList","Mailing",1);
		
		// The body template is read through FileUtils and filled with MessageFormat, the list
		// buffer being its first argument; Html.fromHtml then turns the br tags into line breaks.
		// Before any rebuild the buffer counts as empty.
		String emailBody = FileUtils.readAsString(
			getApplicationContext(), "email/body.txt");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "期望列表");
		intent.putExtra(
			Intent.EXTRA_TEXT,
			Html.fromHtml(MessageFormat.format(emailBody,
				_expectationsBuf == null ? "" : _expectationsBuf.toString())));
		intent.setType("text/html");
		startActivity(Intent.createChooser(intent, "Email:"));
	}

	/**
	 * Both navigation handlers finish this screen after starting the next one.
	 */
	public void gotoPredeliveryPackageActivity(View v) {
		startActivity(PredeliveryPackageActivity.class);
		finish();
	}

	public void gotoNewbornNecessityActivity(View v) {
		startActivity(NewbornNecessityActivity.class);
		finish();
	}
	/* ************************** END ************************** */

	@Override
	protected int getContentViewResourceId() {
		return R.layout.expectation_list;
	}
}

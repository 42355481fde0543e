package com.galtator.openapp

/**
 * Resource ids grouped by type, for Java and Kotlin callers. Each member is the R id of the same name;
 * camel-case names of layouts, drawables and raw files map to their snake-case file names.
 */
object AppResources {
    object StringIds {
        @JvmField val activationFailed: Int = R.string.activationFailed
        @JvmField val added_to_install_queue: Int = R.string.added_to_install_queue
        @JvmField val cancel: Int = R.string.cancel
        @JvmField val confirm: Int = R.string.confirm
        @JvmField val device_files: Int = R.string.device_files
        @JvmField val grant_permission: Int = R.string.grant_permission
        @JvmField val install_app: Int = R.string.install_app
        @JvmField val installed_apps: Int = R.string.installed_apps
        @JvmField val kill_app_message: Int = R.string.kill_app_message
        @JvmField val kill_app_title: Int = R.string.kill_app_title
        @JvmField val new_version_name: Int = R.string.new_version_name
        @JvmField val new_version_release_date: Int = R.string.new_version_release_date
        @JvmField val new_version_title: Int = R.string.new_version_title
        @JvmField val powerOffMessage: Int = R.string.powerOffMessage
        @JvmField val powerOffTitle: Int = R.string.powerOffTitle
        @JvmField val remove_shortcut_message: Int = R.string.remove_shortcut_message
        @JvmField val remove_shortcut_title: Int = R.string.remove_shortcut_title
        @JvmField val rom_install_failed: Int = R.string.rom_install_failed
        @JvmField val rom_install_progress: Int = R.string.rom_install_progress
        @JvmField val rom_upgrade_failed: Int = R.string.rom_upgrade_failed
        @JvmField val rom_upgrade_progress: Int = R.string.rom_upgrade_progress
        @JvmField val shortcut_clicked_toast: Int = R.string.shortcut_clicked_toast
        @JvmField val stoppingVm: Int = R.string.stoppingVm
        @JvmField val storage_permission_required: Int = R.string.storage_permission_required
        @JvmField val update: Int = R.string.update
        @JvmField val vmNotRunning: Int = R.string.vmNotRunning
        @JvmField val vm_installed_app_title: Int = R.string.vm_installed_app_title
        @JvmField val vm_start_failed: Int = R.string.vm_start_failed
        @JvmField val vm_starting: Int = R.string.vm_starting
    }
    object IdRes {
        @JvmField val about_layout: Int = R.id.about_layout
        @JvmField val account_layout: Int = R.id.account_layout
        @JvmField val action_layout: Int = R.id.action_layout
        @JvmField val alert_message_text: Int = R.id.alert_message_text
        @JvmField val alert_title_text: Int = R.id.alert_title_text
        @JvmField val appIcon: Int = R.id.appIcon
        @JvmField val app_list: Int = R.id.app_list
        @JvmField val badge: Int = R.id.badge
        @JvmField val bottom_navigation: Int = R.id.bottom_navigation
        @JvmField val buttonBar: Int = R.id.buttonBar
        @JvmField val buttonLayout: Int = R.id.buttonLayout
        @JvmField val button_loading: Int = R.id.button_loading
        @JvmField val button_text: Int = R.id.button_text
        @JvmField val card: Int = R.id.card
        @JvmField val center_layout: Int = R.id.center_layout
        @JvmField val checkBox: Int = R.id.checkBox
        @JvmField val circle_frame: Int = R.id.circle_frame
        @JvmField val closeButton: Int = R.id.closeButton
        @JvmField val close_image: Int = R.id.close_image
        @JvmField val container: Int = R.id.container
        @JvmField val content_layout: Int = R.id.content_layout
        @JvmField val copyright_text: Int = R.id.copyright_text
        @JvmField val countText: Int = R.id.countText
        @JvmField val dateText: Int = R.id.dateText
        @JvmField val dialogBody: Int = R.id.dialogBody
        @JvmField val dialog_buttons: Int = R.id.dialog_buttons
        @JvmField val dialog_icon: Int = R.id.dialog_icon
        @JvmField val dialog_title_text: Int = R.id.dialog_title_text
        @JvmField val dialog_toolbar: Int = R.id.dialog_toolbar
        @JvmField val display_layout: Int = R.id.display_layout
        @JvmField val divider: Int = R.id.divider
        @JvmField val divider_view: Int = R.id.divider_view
        @JvmField val dot_view: Int = R.id.dot_view
        @JvmField val emptyView: Int = R.id.emptyView
        @JvmField val fileContainer: Int = R.id.fileContainer
        @JvmField val fileIcon: Int = R.id.fileIcon
        @JvmField val file_list: Int = R.id.file_list
        @JvmField val first_icon: Int = R.id.first_icon
        @JvmField val first_text: Int = R.id.first_text
        @JvmField val first_view: Int = R.id.first_view
        @JvmField val flow_list: Int = R.id.flow_list
        @JvmField val fragment_title_text: Int = R.id.fragment_title_text
        @JvmField val header: Int = R.id.header
        @JvmField val icon: Int = R.id.icon
        @JvmField val icon_image: Int = R.id.icon_image
        @JvmField val image: Int = R.id.image
        @JvmField val import_button: Int = R.id.import_button
        @JvmField val import_icon: Int = R.id.import_icon
        @JvmField val import_title_text: Int = R.id.import_title_text
        @JvmField val installQueue: Int = R.id.installQueue
        @JvmField val label_image: Int = R.id.label_image
        @JvmField val label_layout: Int = R.id.label_layout
        @JvmField val label_progress: Int = R.id.label_progress
        @JvmField val label_text: Int = R.id.label_text
        @JvmField val label_title: Int = R.id.label_title
        @JvmField val label_value: Int = R.id.label_value
        @JvmField val layout_bottom: Int = R.id.layout_bottom
        @JvmField val layout_top: Int = R.id.layout_top
        @JvmField val left_icon: Int = R.id.left_icon
        @JvmField val left_layout: Int = R.id.left_layout
        @JvmField val line_bottom: Int = R.id.line_bottom
        @JvmField val line_top: Int = R.id.line_top
        @JvmField val list_container: Int = R.id.list_container
        @JvmField val loadingView: Int = R.id.loadingView
        @JvmField val logo_image: Int = R.id.logo_image
        @JvmField val message: Int = R.id.message
        @JvmField val message_text: Int = R.id.message_text
        @JvmField val nameText: Int = R.id.nameText
        @JvmField val nav_assistant_flow: Int = R.id.nav_assistant_flow
        @JvmField val nav_settings: Int = R.id.nav_settings
        @JvmField val nav_vm: Int = R.id.nav_vm
        @JvmField val nav_vm_activation: Int = R.id.nav_vm_activation
        @JvmField val negativeButton: Int = R.id.negativeButton
        @JvmField val path_text: Int = R.id.path_text
        @JvmField val performance: Int = R.id.performance
        @JvmField val positiveButton: Int = R.id.positiveButton
        @JvmField val progress: Int = R.id.progress
        @JvmField val progress_circle: Int = R.id.progress_circle
        @JvmField val progress_indicator: Int = R.id.progress_indicator
        @JvmField val progress_label_first: Int = R.id.progress_label_first
        @JvmField val progress_label_second: Int = R.id.progress_label_second
        @JvmField val progress_message_text: Int = R.id.progress_message_text
        @JvmField val progress_text: Int = R.id.progress_text
        @JvmField val progress_view: Int = R.id.progress_view
        @JvmField val queueContainer: Int = R.id.queueContainer
        @JvmField val recyclerView: Int = R.id.recyclerView
        @JvmField val recycler_list: Int = R.id.recycler_list
        @JvmField val render_background: Int = R.id.render_background
        @JvmField val retry_button: Int = R.id.retry_button
        @JvmField val right_icon: Int = R.id.right_icon
        @JvmField val right_layout: Int = R.id.right_layout
        @JvmField val second_icon: Int = R.id.second_icon
        @JvmField val second_text: Int = R.id.second_text
        @JvmField val second_view: Int = R.id.second_view
        @JvmField val secondaryLayout: Int = R.id.secondaryLayout
        @JvmField val setting_checked: Int = R.id.setting_checked
        @JvmField val setting_container: Int = R.id.setting_container
        @JvmField val setting_icon: Int = R.id.setting_icon
        @JvmField val setting_item_1: Int = R.id.setting_item_1
        @JvmField val setting_item_10: Int = R.id.setting_item_10
        @JvmField val setting_item_11: Int = R.id.setting_item_11
        @JvmField val setting_item_12: Int = R.id.setting_item_12
        @JvmField val setting_item_13: Int = R.id.setting_item_13
        @JvmField val setting_item_14: Int = R.id.setting_item_14
        @JvmField val setting_item_15: Int = R.id.setting_item_15
        @JvmField val setting_item_16: Int = R.id.setting_item_16
        @JvmField val setting_item_17: Int = R.id.setting_item_17
        @JvmField val setting_item_2: Int = R.id.setting_item_2
        @JvmField val setting_item_3: Int = R.id.setting_item_3
        @JvmField val setting_item_4: Int = R.id.setting_item_4
        @JvmField val setting_item_5: Int = R.id.setting_item_5
        @JvmField val setting_item_6: Int = R.id.setting_item_6
        @JvmField val setting_item_7: Int = R.id.setting_item_7
        @JvmField val setting_item_8: Int = R.id.setting_item_8
        @JvmField val setting_item_9: Int = R.id.setting_item_9
        @JvmField val setting_subtitle: Int = R.id.setting_subtitle
        @JvmField val setting_title: Int = R.id.setting_title
        @JvmField val setting_value: Int = R.id.setting_value
        @JvmField val shortcutIcon: Int = R.id.shortcutIcon
        @JvmField val shortcut_list: Int = R.id.shortcut_list
        @JvmField val sizeText: Int = R.id.sizeText
        @JvmField val state_icon: Int = R.id.state_icon
        @JvmField val state_message: Int = R.id.state_message
        @JvmField val statusText: Int = R.id.statusText
        @JvmField val status_text: Int = R.id.status_text
        @JvmField val step_button: Int = R.id.step_button
        @JvmField val step_container: Int = R.id.step_container
        @JvmField val step_content_layout: Int = R.id.step_content_layout
        @JvmField val step_detail: Int = R.id.step_detail
        @JvmField val step_subtitle: Int = R.id.step_subtitle
        @JvmField val step_subtitle_text: Int = R.id.step_subtitle_text
        @JvmField val step_title: Int = R.id.step_title
        @JvmField val step_title_text: Int = R.id.step_title_text
        @JvmField val subtitle: Int = R.id.subtitle
        @JvmField val surface_view: Int = R.id.surface_view
        @JvmField val tab_layout: Int = R.id.tab_layout
        @JvmField val text: Int = R.id.text
        @JvmField val text_view_1: Int = R.id.text_view_1
        @JvmField val text_view_2: Int = R.id.text_view_2
        @JvmField val text_view_3: Int = R.id.text_view_3
        @JvmField val title: Int = R.id.title
        @JvmField val titleText: Int = R.id.titleText
        @JvmField val title_text: Int = R.id.title_text
        @JvmField val toolbar: Int = R.id.toolbar
        @JvmField val toolbar_title_text: Int = R.id.toolbar_title_text
        @JvmField val url_input: Int = R.id.url_input
        @JvmField val version_text: Int = R.id.version_text
        @JvmField val view_pager: Int = R.id.view_pager
        @JvmField val vm_loading_icon: Int = R.id.vm_loading_icon
        @JvmField val vm_loading_text: Int = R.id.vm_loading_text
        @JvmField val web_view: Int = R.id.web_view
        @JvmField val agreement_text: Int = R.id.agreement_text
        @JvmField val add_icon: Int = R.id.add_icon
        @JvmField val progress_label: Int = R.id.progress_label
    }
    object LayoutRes {
        @JvmField val fragment_vm_activation: Int = R.layout.fragment_vm_activation
        @JvmField val fragment_vm_installed_app: Int = R.layout.fragment_vm_installed_app
        @JvmField val fragment_vm_message_history: Int = R.layout.fragment_vm_message_history
        @JvmField val itemAppMemory: Int = R.layout.item_app_memory
        @JvmField val itemAssistantFlowAddShortcut: Int = R.layout.item_assistant_flow_add_shortcut
        @JvmField val activity_about: Int = R.layout.activity_about
        @JvmField val activity_browser: Int = R.layout.activity_browser
        @JvmField val activity_main: Int = R.layout.activity_main
        @JvmField val activity_splash: Int = R.layout.activity_splash
        @JvmField val activity_vm_render: Int = R.layout.activity_vm_render
        @JvmField val dialogAlertKit: Int = R.layout.dialog_alert_kit
        @JvmField val dialog_custom_alert: Int = R.layout.dialog_custom_alert
        @JvmField val dialog_progress_kit: Int = R.layout.dialog_progress_kit
        @JvmField val fragment_assistant_flow: Int = R.layout.fragment_assistant_flow
        @JvmField val fragment_file_transfer: Int = R.layout.fragment_file_transfer
        @JvmField val fragment_files: Int = R.layout.fragment_files
        @JvmField val fragment_home: Int = R.layout.fragment_home
        @JvmField val fragment_import_app: Int = R.layout.fragment_import_app
        @JvmField val fragment_install_app: Int = R.layout.fragment_install_app
        @JvmField val fragment_settings: Int = R.layout.fragment_settings
        @JvmField val itemAssistantFlowImage: Int = R.layout.item_assistant_flow_image
        @JvmField val itemAssistantFlowShortcut: Int = R.layout.item_assistant_flow_shortcut
        @JvmField val itemImportApp: Int = R.layout.item_import_app
        @JvmField val itemInstallQueue: Int = R.layout.item_install_queue
        @JvmField val itemVmFile: Int = R.layout.item_vm_file
        @JvmField val itemVmInstalledApp: Int = R.layout.item_vm_installed_app
        @JvmField val layoutAssistantFlowDashboard: Int = R.layout.layout_assistant_flow_dashboard
        @JvmField val layoutAssistantFlowInstallQueue: Int = R.layout.layout_assistant_flow_install_queue
        @JvmField val layout_assistant_flow_performance: Int = R.layout.layout_assistant_flow_performance
        @JvmField val layout_assistant_flow_shortcuts: Int = R.layout.layout_assistant_flow_shortcuts
        @JvmField val layout_assistant_header: Int = R.layout.layout_assistant_header
        @JvmField val layout_dialog_button: Int = R.layout.layout_dialog_button
        @JvmField val layout_dialog_toolbar: Int = R.layout.layout_dialog_toolbar
        @JvmField val layout_fragment_title: Int = R.layout.layout_fragment_title
        @JvmField val layout_import_app_window: Int = R.layout.layout_import_app_window
        @JvmField val layout_toolbar_kit: Int = R.layout.layout_toolbar_kit
        @JvmField val vertical_stepper_item_view_layout: Int = R.layout.vertical_stepper_item_view_layout
        @JvmField val view_app_vmos_surface: Int = R.layout.view_app_vmos_surface
        @JvmField val view_button_kit: Int = R.layout.view_button_kit
        @JvmField val view_device_activation_step: Int = R.layout.view_device_activation_step
        @JvmField val view_empty_layout: Int = R.layout.view_empty_layout
        @JvmField val view_error_layout: Int = R.layout.view_error_layout
        @JvmField val view_loading_layout: Int = R.layout.view_loading_layout
        @JvmField val view_progress_circle_layout: Int = R.layout.view_progress_circle_layout
        @JvmField val view_progress_label: Int = R.layout.view_progress_label
        @JvmField val view_setting_item: Int = R.layout.view_setting_item
        @JvmField val view_vm_loading: Int = R.layout.view_vm_loading
    }
    object ColorRes {
        @JvmField val release_date_color: Int = R.color.release_date_color
        @JvmField val version_name_color: Int = R.color.version_name_color
    }
    object color {
        @JvmField val toastBackground: Int = R.color.toastBackground
    }
    object DimenRes {
        @JvmField val bottomSheetPeekHeight: Int = R.dimen.bottomSheetPeekHeight
        @JvmField val dialogWidthRatio: Int = R.dimen.dialogWidthRatio
        @JvmField val importAppIconSize: Int = R.dimen.importAppIconSize
        @JvmField val surfaceCardMargin: Int = R.dimen.surfaceCardMargin
        @JvmField val surfaceCardRadius: Int = R.dimen.surfaceCardRadius
    }
    object DrawableIds {
        @JvmField val androidIcon: Int = R.drawable.android_icon
        @JvmField val bg_bottom_sheet: Int = R.drawable.bg_bottom_sheet
        @JvmField val dialogBackground: Int = R.drawable.dialog_background
        @JvmField val ic_back: Int = R.drawable.ic_back
        @JvmField val ic_vm_loading: Int = R.drawable.ic_vm_loading
    }
    object RawIds {
        @JvmField val assistant: Int = R.raw.assistant
    }
    object RawRes {
        @JvmField val boot_loading: Int = R.raw.boot_loading
    }
    object StyleRes {
        @JvmField val alertDialogKit: Int = R.style.alertDialogKit
    }
    object StyleableRes {
        @JvmField val SettingItemView: IntArray = R.styleable.SettingItemView
        @JvmField val SettingItemView_checked: Int = R.styleable.SettingItemView_checked
        @JvmField val SettingItemView_showChecked: Int = R.styleable.SettingItemView_showChecked
        @JvmField val SettingItemView_showRight: Int = R.styleable.SettingItemView_showRight
        @JvmField val SettingItemView_subTitle: Int = R.styleable.SettingItemView_subTitle
        @JvmField val SettingItemView_text: Int = R.styleable.SettingItemView_text
        @JvmField val SettingItemView_title: Int = R.styleable.SettingItemView_title
        @JvmField val ToolbarKit: IntArray = R.styleable.ToolbarKit
        @JvmField val ToolbarKit_hideBackIcon: Int = R.styleable.ToolbarKit_hideBackIcon
        @JvmField val ToolbarKit_leftIcon: Int = R.styleable.ToolbarKit_leftIcon
        @JvmField val ToolbarKit_rightIcon: Int = R.styleable.ToolbarKit_rightIcon
        @JvmField val ToolbarKit_title: Int = R.styleable.ToolbarKit_title
        @JvmField val VmActivationStepView: IntArray = R.styleable.VmActivationStepView
        @JvmField val VmActivationStepView_buttonText: Int = R.styleable.VmActivationStepView_buttonText
        @JvmField val VmActivationStepView_detailText: Int = R.styleable.VmActivationStepView_detailText
        @JvmField val VmActivationStepView_subTitle: Int = R.styleable.VmActivationStepView_subTitle
    }
}

package com.bravitix.washingtondctransitapp.view.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The signed-in user's profile; MainActivity starts it only for a signed-in user, and nothing in
 * the app signs a user in.
 */
public class ProfileActivity extends AppCompatActivity {
}
